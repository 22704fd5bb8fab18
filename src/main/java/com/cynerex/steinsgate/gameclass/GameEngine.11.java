package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import app.paths.StoragePaths;
import app.script.ScriptHelper;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Maps script flag and variable changes onto display updates and holds the save and flag entry
 * points that scripts call. Flag keys and variable keys are handled by separate switches, so a
 * flag constant and a variable constant may share a number.
 */
@SuppressLint("ParserError")
public class GameEngine {

    private static final int OBJFLAG_HIDECOMMA = 1205;//隐藏"」"
    private static final int OBJFLAG_START3DEFFECT = 2470;//播放3d效果
    private static final int OBJFLAG_WIPE = 2472;//播放特效WIPE
    private static final int OBJFLAG_OPENPHONE = 2600;//开关电话打开按钮
    private static final int OBJFLAG_STOPVIBRATION = 2604;//震动
    private static final int OBJFLAG_DATEVIBRATION = 2605;//刷新时间后停止震动
    private static final int OBJFLAG_PHONEMANUALMODE = 2610;//电话手动模式
    private static final int OBJFLAG_RUNSCRIPT = 2611;//继续执行脚本
    private static final int OBJFLAG_PHONETRIGGER = 2612;//禁用电话触发
    private static final int OBJFLAG_DISPDATE = 2616;//显示时间值
    private static final int OBJFLAG_DISPDATEEFFECT = 2617;//显示日期动效
    private static final int OBJFLAG_CHANGCOMMATYPE = 2620;//改变"」"类型

    private static final int OBJFLAG_BG1 = 2400;//背景1
    private static final int OBJFLAG_BG2 = 2401;//背景2
    private static final int OBJFLAG_BG3 = 2402;//背景3
    private static final int OBJFLAG_BG4 = 2403;//背景4
    private static final int OBJFLAG_BG5 = 2404;//背景5
    private static final int OBJFLAG_BG6 = 2405;//背景6
    private static final int OBJFLAG_BG7 = 2406;//背景7
    private static final int OBJFLAG_BG8 = 2407;//背景8

    private static final int OBJFLAG_CHA1 = 2410;//立绘1
    private static final int OBJFLAG_CHA2 = 2411;//立绘2
    private static final int OBJFLAG_CHA3 = 2412;//立绘3
    private static final int OBJFLAG_CHA4 = 2413;//立绘4
    private static final int OBJFLAG_CHA5 = 2414;//立绘5
    private static final int OBJFLAG_CHA6 = 2415;//立绘6
    private static final int OBJFLAG_CHA7 = 2416;//立绘7
    private static final int OBJFLAG_CHA8 = 2417;//立绘8


    private static final int OBJVAR_DATE = 430;//改变时间
    private static final int OBJVAR_CLEARTEXTPANEL = 2305;//清理对话框
    private static final int OBJVAR_CHANGEBACKPANEL = 2329;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA = 2330;//改变背景透明度

    private static final int OBJVAR_CHANGEBACKPANELPRI= 2331;//改变背景临时遮罩优先度

    private static final int OBJVAR_CHANGEBACKPANEL83 = 2336;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA83 = 2337;//改变背景透明度
    private static final int OBJVAR_CHANGEBACKPANELPRI83 = 2338;//改变背景临时遮罩优先度

    private static final int OBJVAR_CHANGEBACKPANEL3 = 2343;//改变背景遮罩颜色
    private static final int OBJVAR_CHANGEBACKPANELALPHA3 = 2344;//改变背景透明度
    private static final int OBJVAR_CHANGEBACKPANELPRI3 = 2345;//改变背景临时遮罩优先度

    private static final int OBJVAR_FEATHERINGLAYER = 2354;//羽化层

    // 背景重绘 / 背景遮罩，每层间隔20
    private static final int OBJVAR_REDRAWBG = 2408;
    private static final int OBJVAR_LOADBGMASK = 2414;

    // 立绘相关变量，每个立绘间隔20
    private static final int OBJFLAG_DISPLAYEFFECT = 2610;
    private static final int OBJVAR_LOADPOSE = 2611;
    private static final int OBJVAR_LOADFACE = 2612;
    private static final int OBJVAR_LOADMASK = 2613;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT43 = 2630;
    private static final int OBJVAR_LOADPOSE43 = 2631;
    private static final int OBJVAR_LOADFACE43 = 2632;
    private static final int OBJVAR_LOADMASK43 = 2633;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT75 = 2650;
    private static final int OBJVAR_LOADPOSE75 = 2651;
    private static final int OBJVAR_LOADFACE75 = 2652;
    private static final int OBJVAR_LOADMASK75 = 2653;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT69 = 2670;
    private static final int OBJVAR_LOADPOSE69 = 2671;
    private static final int OBJVAR_LOADFACE69 = 2672;
    private static final int OBJVAR_LOADMASK69 = 2673;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT58 = 2690;
    private static final int OBJVAR_LOADPOSE58 = 2691;
    private static final int OBJVAR_LOADFACE58 = 2692;
    private static final int OBJVAR_LOADMASK58 = 2693;//画立绘遮罩

    private static final int OBJFLAG_DISPLAYEFFECT51 = 2710;
    private static final int OBJVAR_LOADPOSE51 = 2711;
    private static final int OBJVAR_LOADFACE51 = 2712;
    private static final int OBJVAR_LOADMASK51 = 2713;//画立绘遮罩

    /**
     * Movie slots continue the 20-step layout after the six standing-picture slots, so the shared
     * index formula gives 2730 -> (2730 - 2610) / 20 = 6 and 2750 -> 7.
     */
    private static final int OBJFLAG_DISPLAYMOVIE = 2730;
    private static final int OBJVAR_MOVIEFILENUM = 2731;
    private static final int OBJVAR_MOVIEFACE = 2732;
    private static final int OBJVAR_MOVIEMASKMODE = 2733;

    private static final int OBJFLAG_DISPLAYMOVIE43 = 2750;
    private static final int OBJVAR_MOVIEFILENUM43 = 2751;
    private static final int OBJVAR_MOVIEFACE43 = 2752;
    private static final int OBJVAR_MOVIEMASKMODE43 = 2753;

    private static final int OBJVAR_MOVIEPRI = 2883;
    private static final int OBJVAR_MOVIEALPHA = 2884;


    private static final int OBJFLAG_SPECIALEFFECT = 3270;//特殊效果
    private static final int OBJFLAG_SPECIALEFFECTMODE = 3271;//特殊效果类型
    private static final int OBJVAR_SPECIALEFFECTPRI = 3272;//优先度
    private static final int OBJVAR_SPECIALEFFECTALPHA = 3273;//透明度
    private static final int OBJVAR_SPECIALEFFECTFADETIME = 3274;//大小

    private static final int OBJVAR_MAILDISPLINE = 3313;//mail行数
    private static final int OBJVAR_MAILDISPLINE43 = 3318;//mail行数

    private static final int OBJVAR_PHONEMODE = 3312;//phone
    private static final int OBJVAR_PHONEPRI = 3342;//phone优先度

    private static final int OBJVAR_MAILMODE = 3302;//mail
    private static final int OBJVAR_PHONEMOVIEALPHA = 3351;
    private static final int OBJVAR_ATTACHALPHA = 3334;//mail
    private static final int OBJVAR_ATTACHALPHA43 = 3352;//mail
    private static final int OBJVAR_ATTACHPRI = 3335;//mail
    private static final int OBJVAR_ATTACHMODE = 3336;//mail
    private static final int OBJVAR_ATTACHMODE43 = 3353;//mail
    private static final int OBJVAR_ATTACHMODE69 = 3355;//mail

    public GameDatabase m_database;
    public GameView m_pDisplay;
    public ScriptParser m_pScriptParser;
    public boolean m_needAssignFlagValue;
    public Object m_needAssignKey;
    public int m_needAssignType;
    public Vector m_arrGamePhase;

    /**
     * Keeps a copy of the live script state, lets rollBackDataBase restore the saved point, writes
     * that to disk, then puts the live state back so play goes on where it was.
     */
    public void saveGamePhase(int saveIndex, boolean bNeedShot) {

        byte[] tmpMailFlag = new byte[646];
        boolean[] tmpAddressBook = new boolean[13];

        // Hashtable, Stack and ArrayList clone are shallow: the containers are new but their
        // entries are shared with the live ones.
        Hashtable tmpSystemVariables = (Hashtable) (m_database.systemVariables
                .clone());

        Hashtable tmpSystemFlags = (Hashtable) (m_database.systemFlags.clone());

        Hashtable tmpScriptVariables = (Hashtable) (m_database.scriptVariables
                .clone());

        Hashtable tmpScriptFlags = (Hashtable) (m_database.scriptFlags.clone());

        Stack tmpScriptRunStack = (Stack) (m_database.scriptRunStack
                .clone());

        String tmpCurrentScriptName = new String(m_database.currentScriptName);

        int tmpCurrentScriptLine = m_database.currentScriptLine;

        ArrayList tmpCallActivedAddress = (ArrayList) m_database.callActivedAddress
                .clone();
        ArrayList tmpSendActivedAddress = (ArrayList) m_database.sendActivedAddress
                .clone();
        boolean tmpRandomMailActive = m_database.randomMailActive;
        int tmpRandomMailAccount = m_database.randomMailAccount;

        // The lengths 13 and 646 must match addressBook and mailFlag, or part of the state is not
        // kept.
        GlobalMacro.memcpy(tmpAddressBook, m_database.addressBook, 0,
                13);
        GlobalMacro.memcpy(tmpMailFlag, m_database.mailFlag, 0, 646);

        // If the rollback reports failure, the live state is not put back and stays as the
        // rollback left it.
        boolean bSucceed = true;
        m_pScriptParser.saveReadCheckData();
        bSucceed = m_database.rollBackDataBase();

        // 自动存档：先把已有的存档复制到下一个存档位
        if (saveIndex == 49 && bNeedShot) {
            String language = GlobalMacro.getLangFolderName();
            String filePath = String.format(StoragePaths.savePath + "QS" + saveIndex
                    + language + ".dat");

            if (new File(filePath).exists()) {

                String oldName = "QS" + saveIndex + language + ".dat";

                String newName = "QS"
                        + (saveIndex + 1)
                        + language + ".dat";
                GameDatabase.copyfile(oldName, newName, StoragePaths.savePath + "Save/");
            }
        }

        // Game data is written first, then system data. Both calls run whether or not the rollback
        // succeeded.
        m_database.saveGameData(saveIndex, bNeedShot);

        m_database.saveSystemData();

        if (bSucceed) {

            m_database.systemVariables = tmpSystemVariables;

            m_database.systemFlags = tmpSystemFlags;

            m_database.scriptVariables = tmpScriptVariables;

            m_database.scriptFlags = tmpScriptFlags;

            m_database.scriptRunStack = tmpScriptRunStack;

            m_database.currentScriptName = tmpCurrentScriptName;

            m_database.currentScriptLine = tmpCurrentScriptLine;

            m_database.callActivedAddress = tmpCallActivedAddress;
            m_database.sendActivedAddress = tmpSendActivedAddress;

            m_database.randomMailActive = tmpRandomMailActive;
            m_database.randomMailAccount = tmpRandomMailAccount;

            GlobalMacro.memcpy(m_database.addressBook, tmpAddressBook, 0,
                    13);

            GlobalMacro.memcpy(m_database.mailFlag, tmpMailFlag, 0,
                    646);
        }
    }

    public void saveSystem(Vector param) {

        this.saveSystemData();
    }

    public void saveSystemData() {
        this.saveGameOption();
        m_database.saveSystemData();
    }

    /**
     * Only called after a flag really changed. Each case redraws only the part of the view that
     * the flag drives.
     */
    public void scriptFlagChanged(Object key, boolean newValue) {
        int keyValue = GlobalMacro.ObjectToInt(key);
        switch (keyValue) {
            case OBJFLAG_STOPVIBRATION:
                // Both vibration flags redraw the date view for either value. Only a change to
                // false stops the vibration.
                if (!newValue) {
                    stopVibration();
                }
                this.m_pDisplay.redrawDateView();
                break;

            case OBJFLAG_DATEVIBRATION:
                this.m_pDisplay.redrawDateView();
                if (!newValue) {
                    stopVibration();
                }
                break;

            case OBJFLAG_HIDECOMMA:
                // The flag means "hide", so the display gets the inverse.
                this.m_pDisplay.hideComma(!newValue);
                break;

            case OBJFLAG_CHANGCOMMATYPE:
                this.m_pDisplay.changCommaType(newValue);
                break;
            case OBJFLAG_DISPDATE:
                this.m_pDisplay.showDate(newValue);
                break;
            case OBJFLAG_OPENPHONE:
                this.m_pDisplay.openPhone(newValue);
                break;
            case OBJFLAG_DISPDATEEFFECT:
                this.m_pDisplay.redrawDateView();
                break;

            case OBJFLAG_BG1:
            case OBJFLAG_BG2:
            case OBJFLAG_BG3:
            case OBJFLAG_BG4:
            case OBJFLAG_BG5:
            case OBJFLAG_BG6:
            case OBJFLAG_BG7:
            case OBJFLAG_BG8:
                // BG flags are consecutive, so 2403 -> redrawBG(3), giving layers 0 to 7.
                m_pDisplay.redrawBG(keyValue - OBJFLAG_BG1);
                break;

            case OBJFLAG_CHA1:
            case OBJFLAG_CHA2:
            case OBJFLAG_CHA3:
            case OBJFLAG_CHA4:
            case OBJFLAG_CHA5:
            case OBJFLAG_CHA6:
            case OBJFLAG_CHA7:
            case OBJFLAG_CHA8:
                m_pDisplay.redrawCHA(keyValue - OBJFLAG_CHA1);
                break;

            case OBJFLAG_WIPE:
                if (newValue) {
                    m_pDisplay.startSpecailEffect();
                } else {
                    m_pDisplay.stopSpecailEffect();
                }
                break;

            case OBJFLAG_PHONEMANUALMODE:
                m_pDisplay.changePhoneManualMode(newValue);
                break;

            case OBJFLAG_PHONETRIGGER:
                m_pDisplay.disablePhoneTrigger(newValue);
                break;

            case OBJFLAG_START3DEFFECT:
                m_pDisplay.run3DEffect(newValue, 0);

                break;

            case OBJFLAG_RUNSCRIPT:
                if (newValue) {
                    // Works as a one-shot trigger. It is cleared right after the script runs, so
                    // setting it again fires again.
                    runScript();
                    setOnlyFlag(OBJFLAG_RUNSCRIPT, false);
                }
                break;
            default:
                break;
        }
    }

    public void scriptVariableChanded(Object variableKey,
                                      Object variableValue) {
        int keyValue = GlobalMacro.ObjectToInt(variableKey);
        // In this mode, while the display keeps a change list, the key is queued there and no
        // redraw happens now.
        if (m_needAssignType == -1) {
            if (this.m_pDisplay.m_changedVarArray != null) {
                this.m_pDisplay.m_changedVarArray.add(variableKey);
                return;
            }

        }
        switch (keyValue) {
            case OBJVAR_CLEARTEXTPANEL:
                m_pDisplay.clearTextPanel();
                break;

            case OBJVAR_FEATHERINGLAYER:
                m_pDisplay.drawFeatheringLayer();
                break;

            case OBJVAR_CHANGEBACKPANELPRI:
            case OBJVAR_CHANGEBACKPANELPRI83:
            case OBJVAR_CHANGEBACKPANELPRI3:
                // The three mask groups share one handler, and the raw key tells the display which
                // group is meant.
                m_pDisplay.setMaskPri(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_CHANGEBACKPANEL:
            case OBJVAR_CHANGEBACKPANEL83:
            case OBJVAR_CHANGEBACKPANEL3:

                m_pDisplay.setMaskColor(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_CHANGEBACKPANELALPHA:
            case OBJVAR_CHANGEBACKPANELALPHA83:
            case OBJVAR_CHANGEBACKPANELALPHA3:

                m_pDisplay.setMaskAlpha(keyValue,
                        GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_DATE:

                m_pDisplay.redrawDateView();

                break;

            case OBJVAR_REDRAWBG:
            case OBJVAR_REDRAWBG + 20:
            case OBJVAR_REDRAWBG + 40:
            case OBJVAR_REDRAWBG + 60:
            case OBJVAR_REDRAWBG + 80:
            case OBJVAR_REDRAWBG + 100:
            case OBJVAR_REDRAWBG + 120:
            case OBJVAR_REDRAWBG + 140:
                // Layers sit 20 apart: 2448 -> (2448 - 2408) / 20 = 2.
                m_pDisplay.redrawBG((keyValue - OBJVAR_REDRAWBG) / 20);
                break;

            case OBJVAR_LOADBGMASK:
            case OBJVAR_LOADBGMASK + 20:
            case OBJVAR_LOADBGMASK + 40:
            case OBJVAR_LOADBGMASK + 60:
            case OBJVAR_LOADBGMASK + 80:
            case OBJVAR_LOADBGMASK + 100:
            case OBJVAR_LOADBGMASK + 120:
            case OBJVAR_LOADBGMASK + 140:
                // Same 20-step layout as REDRAWBG: 2434 -> mask layer 1, with the variable value
                // passed on.
                m_pDisplay.loadMask((keyValue - OBJVAR_LOADBGMASK) / 20,
                        GlobalMacro.ObjectToInt(variableValue));
                break;

            case OBJFLAG_DISPLAYEFFECT:
            case OBJFLAG_DISPLAYEFFECT43:
            case OBJFLAG_DISPLAYEFFECT75:
            case OBJFLAG_DISPLAYEFFECT69:
            case OBJFLAG_DISPLAYEFFECT58:
            case OBJFLAG_DISPLAYEFFECT51:
            case OBJFLAG_DISPLAYMOVIE:
            case OBJFLAG_DISPLAYMOVIE43:
                // Picture slots sit 20 apart from 2610: 2650 -> slot 2.
                m_pDisplay.redrawCHA((keyValue - OBJFLAG_DISPLAYEFFECT) / 20);
                break;

            case OBJVAR_LOADPOSE:
            case OBJVAR_LOADPOSE43:
            case OBJVAR_LOADPOSE75:
            case OBJVAR_LOADPOSE69:
            case OBJVAR_LOADPOSE58:
            case OBJVAR_LOADPOSE51:
            case OBJVAR_MOVIEFILENUM:
            case OBJVAR_MOVIEFILENUM43:
                // The pose loads first, then the slot is redrawn with it. 2631 -> slot 1.
                m_pDisplay
                        .loadPose(
                                (keyValue - OBJVAR_LOADPOSE) / 20,
                                GlobalMacro
                                        .ObjectToInt(variableValue));
                m_pDisplay.redrawCHA((keyValue - OBJVAR_LOADPOSE) / 20);
                break;

            case OBJVAR_LOADFACE:
            case OBJVAR_LOADFACE43:
            case OBJVAR_LOADFACE75:
            case OBJVAR_LOADFACE69:
            case OBJVAR_LOADFACE58:
            case OBJVAR_LOADFACE51:
            case OBJVAR_MOVIEFACE:
            case OBJVAR_MOVIEFACE43:
                m_pDisplay.loadFace(
                        (keyValue - OBJVAR_LOADFACE) / 20,
                        GlobalMacro
                                .ObjectToInt(variableValue));
                break;

            case OBJVAR_LOADMASK:
            case OBJVAR_LOADMASK43:
            case OBJVAR_LOADMASK75:
            case OBJVAR_LOADMASK69:
            case OBJVAR_LOADMASK58:
            case OBJVAR_LOADMASK51:
            case OBJVAR_MOVIEMASKMODE:
            case OBJVAR_MOVIEMASKMODE43:
                m_pDisplay.loadFace(
                        (keyValue - OBJVAR_LOADMASK) / 20,
                        GlobalMacro
                                .ObjectToInt(variableValue));
                break;

            case OBJFLAG_SPECIALEFFECT:
            case OBJFLAG_SPECIALEFFECTMODE:
                m_pDisplay.drawCaptureLayer(false);
                break;

            case OBJVAR_MOVIEPRI:
                m_pDisplay.setMoivePri(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MOVIEALPHA:
                m_pDisplay.setMoiveAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTPRI:
                m_pDisplay.setSpecailEffectPRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTALPHA:
                m_pDisplay.setSpecailEffectAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_SPECIALEFFECTFADETIME:
                m_pDisplay.setSpecailEffectSize(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MAILMODE:
                m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(variableValue), true);
                break;
            case OBJVAR_PHONEMODE:
                // Both keys feed setPhoneMode. A phone mode change passes the current mail mode
                // value, not its own new value, with false in place of true.
                m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(getValueForVariable(OBJVAR_MAILMODE)), false);
                break;
            case OBJVAR_PHONEPRI:
                m_pDisplay.setPhonePRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_PHONEMOVIEALPHA:
                m_pDisplay.setPhoneMovieAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_MAILDISPLINE:
            case OBJVAR_MAILDISPLINE43:
                m_pDisplay.setMailDispLine(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHALPHA:
            case OBJVAR_ATTACHALPHA43:
                m_pDisplay.setPhoneAttachAlpha(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHPRI:
                m_pDisplay.setPhoneAttachPRI(GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHMODE:
                m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_TEXT, GlobalMacro.ObjectToInt(variableValue));
                break;
            case OBJVAR_ATTACHMODE43:
            case OBJVAR_ATTACHMODE69:
                m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_CG, GlobalMacro.ObjectToInt(variableValue));
                break;
            default:
                break;
        }
    }

    public void scriptVariableWillChange(Object variableKey,
                                         Object variableNewValue) {

    }

    public boolean set5pbScoreToServer(int score) {

        return true;
    }

    public void setAchievement(Vector param) {

        // Script achievement numbers start at 1, and the submitted index starts at 0.
        submitAchievement(GlobalMacro.ObjectToInt(PARAM(param, 0)) - 1);
    }

    public void setDic(Vector param) {

        int dicIndex = GlobalMacro.ObjectToInt(this.PARAM(param, 0));
        // The check flag is read before setTipsFlag marks the entry, so the new-tip mark appears
        // only the first time an entry is set.
        if (!GlobalMacro
                .ObjectToBoolean(this.m_database.getTipsData(dicIndex, "Check"))) {
            m_pDisplay.displayNewTipsMark(GlobalMacro.toStringAny(this.m_database
                    .getTipsData(dicIndex, "Name")));
        }

        this.m_database.setTipsFlag(dicIndex);
    }

    public void setEVFlag(Vector param) {

        int nFalgIndex = GlobalMacro.ObjectToInt(this.PARAM(param, 0));

        m_database.setEvFlag(nFalgIndex);

        int achievementIndex = -1;

        // Thresholds are tested from the highest down, so one call submits at most one achievement
        // (19 to 22). Below 25% nothing is submitted.
        if (this.m_database.getEVReleasePercent() >= 100.0f) {

            achievementIndex = 22;
        } else if (this.m_database.getEVReleasePercent() >= 75.0f) {

            achievementIndex = 21;
        } else if (this.m_database.getEVReleasePercent() >= 50.0f) {

            achievementIndex = 20;
        } else if (this.m_database.getEVReleasePercent() >= 25.0f) {

            achievementIndex = 19;
        }

        if (achievementIndex != -1) {

            submitAchievement(achievementIndex);
        }
    }

    /**
     * Returns 1 when the change needs more processing. The key and value are then left in the
     * m_needAssign fields for the caller, and scriptFlagChanged is not called here. Otherwise it
     * returns 0.
     */
    public int setFlag(Vector param) {

        Object param0Value = PARAM(param, 0);
        String param0Str = GlobalMacro.toStringAny(param0Value);

        Object param0ValueRealValue;

        // A name starting with "(" or "$" is an expression and is evaluated. Any other name is
        // looked up as a macro.
        if (param0Str.startsWith("(") || param0Str.startsWith("$")) {

            param0ValueRealValue = evaluate(param0Str);
        } else {

            param0ValueRealValue = m_database.getMacroValue(param0Str);
        }

        boolean bPreviousValue = m_database.setFlag(param0ValueRealValue, true);

        if (bPreviousValue
                && isRequireKDProcess(1, param0ValueRealValue)) {

            m_needAssignType = 1;
            m_needAssignKey = param0ValueRealValue;
            m_needAssignFlagValue = true;
            return 1;
        }
        return 0;
    }

    public void setFlag(int nFalgIndex, boolean value) {
        setFlagWithKey(nFalgIndex, value);
    }

    /**
     * Display updates run only when the database reports a change, so setting a flag to the value
     * it already has does nothing visible.
     */
    public void setFlagWithKey(Object key, boolean value) {

        boolean bPreviousValue = m_database.setFlag(key, value);

        if (bPreviousValue) {

            this.scriptFlagChanged(key, value);
        }
    }

    /**
     * Each mail has one byte of state bits: 0x01 received, 0x02 trigger, 0x04 viewed, 0x08 reply,
     * 0x10 reply sent. OR only adds bits, so no state is ever cleared here. The index must fall
     * within mailFlag.
     */
    public void setFlag_MailRecive(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x01;

        // Receiving and viewing both update the unread state, but the other mail bits do not.
        m_database.setUnreadMail(this, index);
    }

    public void setFlag_MailReply(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x08;
    }

    public void setFlag_MailReplySend(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);

        m_database.mailFlag[index] |= 0x10;
    }

    public void setFlag_MailTrigger(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);
        m_database.mailFlag[index] |= 0x02;
    }

    public void setFlag_MailView(Vector param) {

        int index = ScriptHelper.evaluateIntParam(this, param, 0);
        m_database.mailFlag[index] |= 0x04;

        m_database.setUnreadMail(this, index);
    }

    /**
     * Repeating the current phase adds nothing, so the same phase never appears twice in a row.
     */
    public void setGamePhase(int gamePhase) {

        if (getGamePhase() == gamePhase) {

            return;
        }

        m_arrGamePhase.add(new Integer(gamePhase));
    }

}
