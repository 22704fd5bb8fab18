package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.util.Log;

import app.script.ScriptHelper;
import com.zalrinia.steinsgate.SteinsGateMain;
import app.paths.StoragePaths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

@SuppressLint("ParserError")
public class GameEngine {
    
    public String[] m_halfSafeScripts = {"add", "assign", "assign1", "assign2", "resetFlag", "setFlag", "sub"};
    
    public SteinsGateMain m_pGameMain = null;

    public GameDatabase m_database = null;

    public int m_nWaitCount;


    public boolean m_fAutoSaveForNewMail;
    public boolean m_fAutoSaveForScene;
    public boolean m_fAutoSaveForPhoneCall =  false;

    public GameView m_pDisplay = null;
    
    public int m_safeScriptCount = 0;
    public int m_halfSafeScriptCount = 0;

    public ScriptParser  m_pScriptParser;

    public ResourceDownloader m_resourcedownloader;


    
    public void wait(Vector args1)
    {
        // The argument is divided by 60 and scaled by 500, so 120 gives a wait count of 1000. A
        // negative value stops the script and leaves m_nWaitCount unchanged.
        float waittime = GlobalMacro.ObjectToFloat(
                evaluate(GlobalMacro.toStringAny(PARAM(args1, 0)))) / 60.0f;
        if (waittime < 0)
        {
            stopScript();
            return;
        }
        m_nWaitCount = (int)(waittime * 500);
        String abc = StoragePaths.rootPath;
    }

    public GameEngine (SteinsGateMain theMain)
    {
        m_pGameMain = theMain;
        // Counts are taken once here, so reassigning either array later leaves them stale.
        m_safeScriptCount = m_safeScripts.length;
        m_halfSafeScriptCount = m_halfSafeScripts.length;

        m_resourcedownloader = new ResourceDownloader(this);
    }

    // Converts a sample count at 44.1 kHz to milliseconds.
    private int getMilliSecFromWave(int nWave)
    {
        // Multiplying as long keeps nWave * 1000 from overflowing int beyond about 2.1 million
        // samples. The result truncates, so 44100 gives 1000 and 100 gives 2.
        return (int) (nWave * 1000L / 44100L);
    }
    
    // Tells whether a change of the given variable (type 0) or flag (type 1) needs extra processing.
    private boolean isRequireKDProcess(int nVarIndex, Object nOldValue )
    {
         int nIndex = nVarIndex;
         if (nIndex == 0)
         {
              int nKeyCode = GlobalMacro.ObjectToInt(nOldValue);
              // While the display collects changed variables, the index is only appended and false
              // is returned, even for an index listed below. m_pDisplay must be non-null on this
              // path.
              Vector<Object> changedVarArray = m_pDisplay.m_changedVarArray;
              if (changedVarArray != null) {
            	  changedVarArray.add(nOldValue);
            	  return false;
              }
              switch (nKeyCode)
              {
                 case 2354:
                 case 2343:
                 case 2344:
                 case 2345:
                 case 2336:
                 case 2408:
                 case 2428:
                 case 2448:
                 case 2468:
                 case 2488:
                 case 2508:
                 case 2528:
                 case 2548:
                 case 2414:
                 case 2434:
                 case 2454:
                 case 2474:
                 case 2494:
                 case 2514:
                 case 2534:
                 case 2554:
                 case 2305:
                 case 2883:
                 case 3335:
                 case 3334:
                 case 2329:
                 case 2338:
                 case 2337:
                 case 2330:
                 case 2331:
                 case 2884:
                 case 430:
                 case 2610:
                 case 2630:
                 case 2650:
                 case 2670:
                 case 2690:
                 case 2710:
                 case 2730:
                 case 2750:
                 case 2611:
                 case 2631:
                 case 2651:
                 case 2671:
                 case 2691:
                 case 2711:
                 case 2731:
                 case 2751:
                 case 2612:
                 case 2632:
                 case 2652:
                 case 2672:
                 case 2692:
                 case 2712:
                 case 2732:
                 case 2752:
                 case 2613:
                 case 2633:
                 case 2653:
                 case 2673:
                 case 2693:
                 case 2713:
                 case 2733:
                 case 2753:
                 case 1482:
                 case 1483:
                 case 1484:
                 case 3313:
                 case 3312:
                 case 3355:
                 case 3351:
                 case 3352:
                 case 3353:
                 case 3302:
                 case 3272:
                 case 3273:
                 case 3274:
                 case 3270:
                 case 3271:
                 case 3342:
                 case 3336:
                 case 3318:
                        return true; //処理あり
                 default: break;
              }
         }
         else if (nIndex == 1)
         {
              // Type 1 indices are never collected. Any type other than 0 or 1 returns false.
              int nKeyCode = GlobalMacro.ObjectToInt(nOldValue);
              switch (nKeyCode)
              {
                  case 2610:
                  case 2611:
                  case 2612:
                  case 2400:
                  case 2401:
                  case 2402:
                  case 2403:
                  case 2404:
                  case 2405:
                  case 2406:
                  case 2407:
                  case 2410:
                  case 2411:
                  case 2412:
                  case 2413:
                  case 2414:
                  case 2415:
                  case 2416:
                  case 2417:
                  case 2470:
                  case 2472:
                  case 1205:
                  case 2604:
                  case 2605:
                  case 2616:
                  case 2617:
                  case 2600:
                  case 2620:
                      return true;
                  default: break;
              }
         }
        return false;
    }
    
    /// ----------------------------------------------------
    /// address book
    /// ----------------------------------------------------
    
    public void AddressBookReset(Vector args)
    {
          int nIndex = ScriptHelper.evaluateIntParam(this, args, 0);
          // An index outside addressBook throws ArrayIndexOutOfBoundsException.
          m_database.addressBook[nIndex] = false;
    }
    
    
    /// *AddressBookResetAll
    public void AddressBookResetAll(Vector args)
    {
          int nIndex = 0;
          // Entries 0 to 12 are cleared, so addressBook needs at least 13 entries.
          while(nIndex <13){
              m_database.addressBook[nIndex] = false;
              nIndex += 1;
          }

    }

    
    /// *AddressBookSet
    public void AddressBookSet(Vector args)
    {
          int nIndex = ScriptHelper.evaluateIntParam(this, args, 0);
          m_database.addressBook[nIndex] = true;

    }

    
    
    /// *AutoSave
    public void AutoSave(Vector args)
    {
        int nSceneCode = ScriptHelper.evaluateIntParam(this, args, 0);
        // Each scene code saves only when its own flag is on, and any other code does nothing. All
        // three branches keep the same order: parser state, database commit, icon data, then the
        // phase save.
        if (nSceneCode == 1  &&  m_fAutoSaveForScene)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
        else if (nSceneCode == 2 && m_fAutoSaveForPhoneCall)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
        else if (nSceneCode == 3 && m_fAutoSaveForNewMail)
        {
              m_pScriptParser.setParserState();
              m_database.commitDataBase();
              m_pDisplay.saveIconData();
              saveGamePhase(0x30, true);
        }
    }

    public void BgFadeInSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.BGFadeSub(1, dicIndex, time);
    }

    public void BgFadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.BGFadeSub(0, dicIndex, time);
    }

    public void CAL_DSP(Vector args)
    {
        // Any nonzero value shows the date.
        int visiable = GlobalMacro.ObjectToInt(PARAM(args,0));
        m_pDisplay.showDate(GlobalMacro.intToBoolean(visiable));
    }

    public void CAL_ERS(Vector args)
    {

    }

    public void CHAFadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.CHAFadeSub(0, dicIndex, time);
    }

    public void CHAPRI(Vector pArgs)
    {
        // The first argument is used raw, without evaluate, and shifted from 1-based to 0-based.
        this.m_pDisplay.setCHAPri(GlobalMacro.ObjectToInt(PARAM(pArgs,0)) -1, GlobalMacro.ObjectToInt(PARAM(pArgs,1)));
    }

    public String COMMAND(Vector pArgs)
    {
        // The first argument is returned as is, without evaluate. A non-String value throws
        // ClassCastException.
        String ret = (String) pArgs.get(0);
        return ret;
    }

    public void CalcAccel(Vector args)
    {
        Object varName = m_database.getMacroValue(GlobalMacro.toStringAny(PARAM(args,0)));
        float velocity = ScriptHelper.evaluateIntParam(this, args, 1);
        float acceleration = ScriptHelper.evaluateIntParam(this, args, 2);
        float frame = ScriptHelper.evaluateIntParam(this, args, 3);
        // The result is 2va/f - va²/f², truncated toward zero. With v=10, a=3 and f=5 this gives
        // 12 - 3.6 = 8.4, stored as 8. A frame of 0 gives a non-finite float, which the int cast
        // turns into 0 or a clamped extreme.
        float acceleration2 = 2.0f * velocity * acceleration;
        float acceleration3 = velocity * acceleration * acceleration;

        int outResult = (int)(acceleration2/frame - acceleration3/frame/frame);
        setVarForKey(varName, new Integer(outResult));
        Log.i("fadetime", "CalcAccel m="+ frame);
    }

    public void CalcMove(Vector args)
    {
        Object varName = m_database.getMacroValue(GlobalMacro.toStringAny(PARAM(args, 0)));
        float velocity = ScriptHelper.evaluateIntParam(this, args, 1);
        float acceleration = ScriptHelper.evaluateIntParam(this, args, 2);
        float frame = ScriptHelper.evaluateIntParam(this, args, 3);
        // With v=10, a=3 and f=4 this gives 7.5, stored as 7.
        Integer outResult = new Integer((int) (velocity*acceleration/frame));
        Log.i("fadetime", "calcmove mflm="+frame);
        setVarForKey(varName, outResult);
    }

    public void CaptureSC(Vector args)
    {
        // The script index is 1-based, while the display takes a 0-based index.
        int dicIndex = GlobalMacro.ObjectToInt(PARAM(args,0)) -1;
        String v = "SCREEN";

        // Both calls use the same name, so the capture of screen image 35 is printed before loadBG
        // uses that name.
        m_pDisplay.printScreen(v, m_pDisplay.getScreenImage(35).getImageData());
        m_pDisplay.loadBG(dicIndex, v);
    }

    public void ChaFadeInSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.CHAFadeSub(1, dicIndex, time);
    }

    public void CharaClr(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        m_pDisplay.clearChara(dicIndex);

        SyncBNO(args);
    }

    public void CharaDisp(Vector args)
    {
        boolean visiable = ScriptHelper.evaluateIntParam(this, args, 0) != 0;
        m_pDisplay.charaDisp(visiable, args);

        SyncBNO(args);
    }

    public void CharaFadeSub(Vector args)
    {
        m_pDisplay.charaFadeSub();
    }

    public void Check_UnRead_Mail(Vector args)
    {
        // Flag 604 is only set here, never cleared. One mail with bit 0x01 set and bit 0x04 clear
        // is enough to set it.
        for (int key = 0; key <646 ; key++) {
            if((m_database.mailFlag[key] &  0x01) != 0){
                if((m_database.mailFlag[key] & 0x04) == 0){
                    setFlag(604, FLAG(604) | true);
                }
            }
        }

    }

    public void DELETE_ALL_RM(Vector args)
    {
        // Only mails 297 to 645 lose bit 0x01; mails below 297 keep it.
        for (int key = 297; key <=645 ; key++) {
            m_database.mailFlag[key] &= ~0x01;
        }
        m_database.setUnreadAllMail(this);
    }

    public boolean FLAG(int nIdx)
    {
        return getFlag(nIdx);
    }

    public void FadeInSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        m_pDisplay.FadeInSub(dicIndex);
    }

    public void FadeOutSub(Vector args)
    {
        int dicIndex = ScriptHelper.evaluateIntParam(this, args, 0);
        int time = ScriptHelper.evaluateIntParam(this, args, 1);
        m_pDisplay.FadeOutSub(dicIndex, time);
    }

    public void INTERFACE(Vector args)
    {
        // The script stops before the state is saved. Unlike AutoSave, no game phase is saved
        // here. Only the exact, case-sensitive "TITLE" opens the preview.
        stopScript();
        m_pScriptParser.setParserState();
        m_database.commitDataBase();
        m_pDisplay.saveIconData();

        if(GlobalMacro.toStringAny(PARAM(args,0)).equals("TITLE")){
            m_pDisplay.loadPreviewView();
        }
    }

    public void If(Vector args)
    {
        String condition = GlobalMacro.toStringAny(PARAM(args,0));
        String label = GlobalMacro.toStringAny(PARAM(args, 1));
        if(GlobalMacro.ObjectToBoolean(evaluate(condition)) != false){
            m_pScriptParser.gotoLabel(label);
        }
    }

    public void KeyOnJump2(Vector args)
    {
        // Only the third argument is read. The jump happens when at least one touch is counted.
        String label = GlobalMacro.toStringAny(PARAM(args,2)) ;
        if(m_pDisplay.m_iTouchCount > 0){
            m_pScriptParser.gotoLabel(label);
        }
    }

    public void LP_UP(Vector args)
    {
        lpUp();
    }

    public void LoadMovie(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        m_pDisplay.loadEffectMovie(movieName);
    }

    public Object PARAM(Vector args, int nIdx)
    {
        // Vector.get throws ArrayIndexOutOfBoundsException when the script passes too few
        // arguments.
        return args.get(nIdx);
    }

    public void POSTWORK_SCREEN(Vector args)
        {
        // Bits 0-7 of variable 50 select BG slots and bits 8-15 select CHA slots. This is the
        // layout REC_PRESENT_SCREEN packs into variable 0x32, which is 50.
        int postScreenID = SV(0x35);
        int param = 1;
        int cha=0;
        int val=0;
        setValueForVarWithIndex(3271, 0);
        setFlag(0x960+postScreenID, false);
        m_pDisplay.initBG(postScreenID);
        val = SV(50);
        // cha ends as the highest set bit among bits 0-7. With none set, cha stays 0 and param
        // stays 1.
        for(int i = 0; i<=7; i++){
            int k = (1<<i);
            if((k & val) != 0){
                setFlag(0x960+i, false);
                // Slot i's variable sits at 2408 + 20*i, so slot 2 reads 2448.
                param = SV(2408+(0x14*i));
                cha = i;
            }
            if((k << 8 & val) != 0){
                setFlag(0x960+10+i, false);
            }
        }
        // val now holds variable 52, and the second loop below reads this value rather than
        // variable 50.
        val = SV(52);
        // i1 becomes the lowest set bit among bits 0-7, or 8 when none is set.
        int i1 = 0;
        while (i1 < 8){
            int k = (1 << i1);
            if ((k & val) != 0){
                break;
            }
            else{
                i1++;
            }
        }
        m_pDisplay.swapBG(cha, i1);
        setOnlyVarValue(cha * 0x14+2408, param);
        setFlag(0x960+cha, true);
        setFlag(0x960+i1, false);
        for (int i =0;i <=7;i++){
            int k = (256<<i);
            int nIndex1= 0;
            int nIndex2 = 0;
            // For each set bit 8+i of variable 52, slot i's block at 2600 + 20*i is copied into
            // the block four slots lower.
            if ((k & val) != 0){
                nIndex1 = i*20;
                nIndex2 = nIndex1 + 2610;
                int snass = SV(nIndex2);
                setValueForVarWithIndex(nIndex2, snass - 21);
                m_pDisplay.swapCHA(i-4, i);

                int SW = (i-4)*20 + 2600;
                int nSrc = nIndex1 + 2600;
                setOnlyVarValue(SW, SV(nSrc));
                setOnlyVarValue(SW+1, SV(nSrc+1));
                setOnlyVarValue(SW+5, SV(nSrc+5));
                setOnlyVarValue(SW+6, SV(nSrc+6));
                setOnlyVarValue(SW+4, SV(nSrc+4));
                // Offset 0xa is swapped between the two blocks through sas rather than copied.
                int sas = SV(SW + 0xa);
                setOnlyVarValue(SW+0xa, SV(nSrc+0xa));
                setOnlyVarValue(nSrc+0xa, sas);
                setOnlyVarValue(nSrc+11, 0);
                setOnlyVarValue(nSrc+12, 1);
                setOnlyVarValue(nSrc+13, 0);
                setOnlyVarValue(i*10 + 0x514, 0);
                setOnlyVarValue(i*10 + 0x515, 0);
                setOnlyVarValue(i+2870, 0xFFFF);
            }
        }
    }

    public void PhoneCallActive(Vector args)
    {
        setFlag(2603, true);
        setFlag(2620, true);
        // The list is replaced on every call and 0xFF arguments are skipped. With no arguments, or
        // only 0xFF ones, the list stays empty while both flags are still set.
        m_database.callActivedAddress = new ArrayList<Integer>();
        Iterator<Object> ite = args.iterator();
        while (ite.hasNext()){
            Object arg = ite.next();
            int address = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(arg)));
            if(address != 0xFF){
                m_database.callActivedAddress.add(address);
            }
        }
    }

    public void PhoneGetAdrMenuInfo(Vector args)
    {
        m_pDisplay.phoneGetAdrMenuInfo();
    }

    public void PhoneGetMailInfo(Vector args)
    {
        // Only the argument count matters. Any argument, whatever its value, enables clearing.
        boolean clearMailIrlvFlg = true;
        if (args.size() == 0)
        {
            clearMailIrlvFlg = false;
        }
        m_pDisplay.phoneGetMailInfo(clearMailIrlvFlg);
     }

    public void PhoneInit(Vector args)
    {
        m_pDisplay.phoneInit();
    }

    public void PhoneNumInput(Vector args)
    {
        m_pDisplay.phoneInput();
        stopScript();
    }

    public void PhoneSDreset(Vector args)
    {
        m_pDisplay.phoneSDreset();
    }

    public void PhoneSendActive(Vector args)
    {
        setFlag(2602, true);
        setFlag(2620, true);

        // The same rule as PhoneCallActive applies: a fresh list on each call, with 0xFF arguments
        // dropped.
        m_database.sendActivedAddress = new ArrayList<Integer>();
        Iterator<Object> ite = args.iterator();
        while(ite.hasNext())
        {
            Object arg = ite.next();
            int address = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(arg)));
            if(address != 0xFF)
            {
                m_database.sendActivedAddress.add(address);
            }
        }

    }

    public void PhoneSetMailViewInfo(Vector args)
    {
        m_pDisplay.phoneSetMailViewInfo();
    }

    public void PhoneSetMailViewInfo2(Vector args)
    {
        m_pDisplay.phoneSetMailViewInfo2();
    }

    public void PlayEndMovie(Vector args)
    {
        String[] endMovieNames = {"ending_c", "imv041", "imv042",
                "ending_m", "ending_r", "ending_s", "ending_f"};

        m_pDisplay.setReadModeMark(0);
        int movieIdx = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args, 0))));
        // An index outside 0-6 throws ArrayIndexOutOfBoundsException here, before any movie plays
        // or the phase changes.
        String movieName = endMovieNames[movieIdx];
        int movieType = GlobalMacro.ObjectToInt(getValueForVariable(0xB42));

        setGamePhase(28);
        playMovie(movieName, true, movieType, 0);
        String bgmName = null;

        if (movieIdx == 0  ||  movieIdx == 3  ||
            movieIdx == 4  ||  movieIdx == 5  ||  movieIdx == 6)
        {
            bgmName = "bgm52st";
        }
        else if (movieIdx == 1)
        {
            bgmName = "bgm36nl";
        }
        else if (movieIdx == 2)
        {
            bgmName = "bgm51st";
        }
        else {
            return;    // nothing to do
        }

        m_database.setBGMFlag(bgmName);
    }

    public void PlayMovie(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        // Movies whose names start with "TL" keep the read-mode mark.
        if(movieName.startsWith("TL")==false){
            m_pDisplay.setReadModeMark(0);
        }

        setGamePhase(16);
        playMovie(movieName, true, 41, 0);
    }

    public void PlayMovieLoopNoBGM(Vector args)
    {
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));

        setGamePhase(26);
        playMovie(movieName, true, GlobalMacro.ObjectToInt(getValueForVariable(0xB42)), 1);
    }

    public void PlayMovieMemoryExLoopNoAudio(Vector args)
    {
        // Fewer than two arguments are ignored, and only type 2 plays. The whole argument vector
        // is stored under key 0x1fb before playback.
        if(args == null || args.size() < 2)
            return;
        String movieName = GlobalMacro.toStringAny(PARAM(args,0));
        int type = GlobalMacro.ObjectToInt(PARAM(args, 1));
        if(type == 2){
            setVarForKey(0x1fb, args);
            setGamePhase(12);
            int movieType = GlobalMacro.ObjectToInt(getValueForVariable(0xB42));
            playMovie(movieName, false, movieType, 1);
        }
    }

    public void PlayMovieWait(Vector args)
    {
        stopScript();
    }

    public void QUA_WIN(Vector args)
    {
        m_pDisplay.quakeTextPanel(true);
    }

    public void QuaALL(Vector args)
    {
        m_pDisplay.shakeAll(30.0f);
    }

    public void QuaAllRepeat(Vector args)
    {
        m_pDisplay.shakeAll((float)Integer.MAX_VALUE);
        setOnlyFlag(3101,true);
        m_pDisplay.m_pEngine.m_bAnimating = false;
    }

    public void QuaBG(Vector args)
    {
        // The value is evaluated, then shifted from 1-based to 0-based.
        int param = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args,0))))-1;
        m_pDisplay.shakeBG(param);
    }

    public void QuaBgAll(Vector args)
    {
        m_pDisplay.shakeBGAll();
    }

    public void QuaCHA(Vector args)
    {
        int param = GlobalMacro.ObjectToInt(evaluate(GlobalMacro.toStringAny(PARAM(args,0))))-1;
        m_pDisplay.shakeCHA(param);
    }

    public void QuaChaAll(Vector args)
    {
        m_pDisplay.shakeCHAAll();
    }

    public void REC_PRESENT_SCREEN(Vector args)
    {
        // Flags 0x960-0x967 fill bits 0-7 and flags 0x96A-0x971 fill bits 8-15. POSTWORK_SCREEN
        // reads this value back as variable 50.
        int val = 0;
        for(int i=0; i<=7; i++){
            if(FLAG(0x960+i) == true){
                val |= (1<<i);
            }
            if(FLAG(0x96A+i) == true){
                val |= (1<<(i+8));
            }
        }
        setValueForVarWithIndex(0x32, val);
    }

    public void RandomMail_Active(Vector args)
    {
        int address = ScriptHelper.evaluateIntParam(this, args, 0);
        int mailNo = ScriptHelper.evaluateIntParam(this, args, 1);
        // Both bit 0x01 and bit 0x08 are set here; RandomMail_End clears 0x08 again.
        m_database.mailFlag[mailNo] |= 0x01;
        m_database.mailFlag[mailNo] |= 0x08;
        m_database.setUnreadMail(this, mailNo);
        m_database.randomMailActive = true;
        m_database.randomMailAccount = address;
    }

    public void RandomMail_End(Vector args)
    {
        int addrNum = m_database.randomMailAccount;
        int recvMailNo = GlobalMacro.ObjectToInt(getValueForVariable(0xCEE));
        // Variable 0xCFD + account is set to 999 only when the received mail lacks bit 0x10 and an
        // account was recorded. 999 means no account.
        if (((m_database.mailFlag[recvMailNo] & 0x10) == 0) )
        {
            if(addrNum != 999){
                setValueForVarWithIndex(0xCFD + addrNum, 999);
            }
        }
        // Bit 0x08, set by RandomMail_Active, is cleared whatever the branch above did.
        m_database.mailFlag[recvMailNo] &= ~0x08;
        m_database.randomMailActive = false;
        m_database.randomMailAccount = 999;
     }

    public void SEDelayStop(Vector args)
    {
        // Sound is removed only while skipping; otherwise nothing happens.
        if(m_pDisplay.m_pEngine.isSkipping())
        {
            removeSound(1, 0);
        }
    }

    public void SET_FLAG(int nIdx, boolean flag)
    {
        setFlagWithKey(nIdx,flag);
    }
}
