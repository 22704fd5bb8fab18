package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import app.paths.StoragePaths;
import app.script.ScriptHelper;
import com.cynerex.steinsgate.interfaceclass.AlbumShow;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.CheckView;
import java.io.File;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.KDView;

@SuppressLint("ParserError")
public class GameEngine{


    public ScriptParser m_pScriptParser; //script parser
    public GameDatabase m_database; //database
    public GameView m_pDisplay;
    public GameEngine m_pSubThreadEngine;
    public RepeatableVideoView m_movPlayer;

    public boolean m_bVoiceRequest;
    public boolean m_bTitle;
    public boolean m_bSuspend = false;
    public int m_nProductID;
    public int m_nVoicePak;
    public int m_nConTime;
    public boolean m_bQuickRead;

    /**
     * Set to 2 just before the web view opens from the first phase.
     */
    public int m_initCount = 0;


    /**
     * Events are dropped while auto or skip mode is on or a view is animating. The auto/skip case
     * also resets the read-mode mark to 0 before returning.
     */
    public void eventProcess(int nEvent) {
        // Read once, before any handler can call setGamePhase. The phase 7/8 handlers test this
        // snapshot, not the live phase.
        int nPhase = getGamePhase();
        if(isAuto() || isSkipping()){
            m_pDisplay.setReadModeMark(0);
            return;
        }
        if(m_pDisplay.isAnimating()) {
            return;
        }
        switch (nPhase) {
            case 1: {
                switch (nEvent) {
                    case 28673: {
                        m_pDisplay.loadTitleView();
                        break;
                    }
                    case 30010: {
                        // With no network the phase moves to 8000, whose only handled event (80)
                        // closes the message view.
                        if (!GameRenderer.isNetworkAvailable()) {
                            setGamePhase(8000);
                            m_pDisplay.loadMessageView(17);
                        } else {
                            m_initCount = 2;
                            loadWebView("https://game.example/smapho/");
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;
            }
            case 2: {
                m_pDisplay.titleEventProcess(nEvent);
                break;
            }
            case 3: {
                if(nEvent == 2306){
                    m_pDisplay.removeHelpView();
                }
                break;
            }
            case 4: {
                if(nEvent == 2562){
                    m_pDisplay.removeView(2560);
                }else if(nEvent == 2580){
                    m_pDisplay.reLayoutView();
                }
                break;
            }
            case 5:
            case 23: {
                // Events at or above 28673 are ignored here, so only slot buttons and the close
                // button reach the slot arithmetic.
                if(nEvent >= 28673) return;
                if(nEvent == 2818){
                    m_pDisplay.removeView(2816);
                }else{
                    // Slot events are offset from 2820, so event 2823 loads slot 3. Phase 5 passes
                    // false as the second loadGameView argument and phase 23 passes true.
                    int SlotID = nEvent - 2820;
                    if(getGamePhase() == 5){
                        m_pDisplay.loadGameView(SlotID,false,false);
                    }else{
                        m_pDisplay.loadGameView(SlotID,true,false);
                    }
                }
                break;
            }
            case 6: {
                if(nEvent >= 28673) return;
                if(nEvent == 3074){
                    m_pDisplay.removeView(3072);
                }else{
                    // Slot events are offset from 3076, so event 3078 saves to slot 2. The save
                    // runs before the refresh so the slot view shows the new data.
                    int SlotID = nEvent - 3076;
                    saveGamePhase(SlotID,false);
                    m_pDisplay.refreshSaveView(SlotID);
                }
                break;
            }
            case 9: {
                switch (nEvent) {
                    case 2050:{
                        // Slot 48 is passed with true, unlike the player slots in phase 6, which
                        // pass false.
                        saveGamePhase(48,true);
                        break;
                    }
                    case 2051:{
                        m_pDisplay.loadSaveLoadView(2);
                        break;
                    }
                    case 2052:{
                        m_pDisplay.loadSaveLoadView(0);
                        break;
                    }
                    case 2053:{
                        m_pDisplay.loadSaveLoadView(1);
                        break;
                    }
                    case 2054:{
                        m_pDisplay.loadConfigView();
                        break;
                    }
                    case 2055:{
                        m_pDisplay.loadTipsView();
                        break;
                    }
                    case 2056:{
                        m_pDisplay.loadHelpView();
                        break;
                    }
                    case 2057:{
                        // The player is stopped and released before the restart. Any player
                        // exception is swallowed so loadStart and the fade still run.
                        if (m_movPlayer != null) {
                            try {
                                if (m_movPlayer.isPlaying()) {
                                    m_movPlayer.stopPlayback();
                                }
                                destroyMoviePlayer();
                            } catch (Exception e) {
                            }
                        }
                        loadStart(-1,true);
                        m_pDisplay.transitionFade(0.5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (nEvent) {
                    case 3586: {
                        loadWebView("https://game.example/smapho/");
                        break;
                    }
                    case 3587: {
                        loadWebView("http://www.apps.example/touch/");
                        break;
                    }
                    case 3588: {
                        loadWebView("https://play.google.com/store/apps/developer?id=Example+Studio&hl=jahttps://play.google.com/store/apps/developer?id=Example+Studio&hl=ja");
                        break;
                    }
                    case 3589: {
                        loadWebView("https://market.android.com/developer?pub=Example+Developer");
                        break;
                    }
                    case 3590: {
                        loadWebView("http://www.google.com");
                        break;
                    }
                    case 3592: {
                        m_pDisplay.removeInfoView();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 14: {
                if (nEvent == 5378) {
                    m_pDisplay.removeView(5376);
                }
                break;
            }
            case 15:
            case 29: {
                if (nEvent == 770) {
                    m_pDisplay.removeView(8448);
                } else if (nEvent == 28677) {
                    if (m_movPlayer != null) {
                        // A finished movie is only released. A playing one is stopped first.
                        if (m_movPlayer.isPlaying() == false) {
                            destroyMoviePlayer();
                            return;
                        }
                        m_movPlayer.stopPlayback();
                        destroyMoviePlayer();
                    }
                }
                break;
            }
            case 16: {
                // destroyMoviePlayer runs in both branches, so it is called even when no player
                // exists.
                if (nEvent == 28677) {
                    if (m_movPlayer != null) {
                        m_movPlayer.stopPlayback();
                        destroyMoviePlayer();
                    } else {
                        destroyMoviePlayer();
                    }
                }
                break;
            }
            case 17: {
                if (nEvent == 5890) {
                    m_pDisplay.removeView(5888);
                }
                break;
            }
            case 18: {
                m_pDisplay.removeView(9984);
                break;
            }
            case 19: {
                if (nEvent == 30000) {
                    AlbumShow show = (AlbumShow) m_pDisplay.getDescentChild(5632);
                    if (show != null) {
                        show.closeShow();
                    }
                }
                break;
            }
            case 20: {
                if (nEvent == 9730) {
                    m_pDisplay.removeView(9728);
                }
                break;
            }
            case 21: {
                if (nEvent == 30000) {
                    CheckView j = (CheckView) m_pDisplay.getDescentChild(3328);
                    if (j != null) {
                        KDView jj = (KDView) j.getChild(3331);
                        if (jj != null) {
                            j.btnAction(jj);
                        }
                    }
                }
                break;
            }
            case 24: {
                if (nEvent == 12547) {
                    m_pDisplay.removeView(12544);
                }
                break;
            }
            case 25: {
                if (nEvent == 12802) {
                    m_pDisplay.removeView(12800);
                }
                break;
            }
            case 7:
            case 8: {
                switch (nEvent) {
                    case 28673: {
                        // While flag 2610 is set, the advance, read-mode and menu events are all
                        // ignored.
                        if (getFlag(2610)) {
                            return;
                        }
                        int mode = getGamePhase();
                        if (mode == 7) {
                            m_bQuickRead = true;
                        } else if (mode == 8) {
                            // In phase 8 a tap on a hidden text panel only shows it again. The
                            // script does not advance until the next tap.
                            if (!m_pDisplay.m_vwTextPanel.getVisible()) {
                                m_pDisplay.m_vwTextPanel.setVisible(true);
                                return;
                            } else {
                                // Sound channel 2 is removed and the volume restored before the
                                // script continues.
                                removeSound(2, 0);
                                changeSoundVol(true);
                                // The text panel is cleared unless script variable 2305 equals 1,
                                // which keeps the old text on screen.
                                if (GlobalMacro.ObjectToInt(getValueForVariable(2305)) != 1) {
                                    m_pDisplay.clearTextPanel();
                                }
                                runScript();
                            }
                        }
                        break;
                    }
                    case 28674: {
                        if (getFlag(2610)) {
                            return;
                        }
                        m_pDisplay.setReadModeMark(1);
                        this.runScript();
                        break;
                    }
                    case 28677: {
                        if (getFlag(2610)) {
                            return;
                        }
                        m_pDisplay.setReadModeMark(2);
                        this.runScript();
                        break;
                    }
                    case 28676: {
                        if (getFlag(2610)) {
                            return;
                        }
                        m_pDisplay.setReadModeMark(3);
                        this.runScript();
                        break;
                    }
                    case 28678: {
                        // Hiding the text panel is only allowed in phase 8. In phase 7 this event
                        // does nothing.
                        if (nPhase == 8) {
                            m_pDisplay.m_vwTextPanel.setVisible(false);
                        }
                        break;
                    }
                    case 28679: {
                        if (nPhase == 8) {
                            m_pDisplay.loadTextLog();
                        }
                        break;
                    }
                    case 28675:
                    case 28682: {
                        if (getFlag(2610)) {
                            return;
                        }
                        if (nPhase == 8) {
                            // The menu is blocked while the sub-thread engine runs. Flag 449 is
                            // cleared instead.
                            if (m_pSubThreadEngine != null && m_pSubThreadEngine.isRunning()) {
                                setFlag(449, false);
                                return;
                            }
                            // The menu is blocked while a movie plays. If the player throws when
                            // queried, the menu opens anyway.
                            try {
                                if (m_movPlayer != null && m_movPlayer.isPlaying()) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            // Sound is stopped and icon data saved before the menu is shown.
                            stopAllSound();
                            m_pDisplay.saveIconData();
                            m_pDisplay.showGameMenu(true);
                        } else if (nPhase == 7) {
                            m_bQuickRead = true;
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case 30: {
                if (nEvent == 30000) {
                    AlertView j = (AlertView) m_pDisplay.getDescentChild(13568);
                    if (j != null) {
                        KDView jj =  (KDView) j.getChild(1003);
                        if (jj != null) {
                            j.btnClick(jj);
                        }
                    }
                }
                break;
            }
            case 502: {
                if (nEvent == 28673) {
                    m_pDisplay.nextAttachView();
                }
                break;
            }
            case 503: {
                switch (nEvent) {
                    case 28673:
                    case 28678: {
                        m_pDisplay.phoneAttachView.scrollUP();
                        break;
                    }
                    case 28679: {
                        m_pDisplay.phoneAttachView.scrollDown();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1002: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(4);
                }
                break;
            }
            case 1003: {
                if (nEvent == 70) {
                    // The connection time is reset before moving to phase 1000.
                    this.m_nConTime = 0;
                    m_pDisplay.removeMessageView(1);
                    setGamePhase(1000);
                } else if (nEvent == 71) {
                    this.m_pDisplay.removeMessageView(0);
                }
                break;
            }
            case 1004: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(7);
                    setGamePhase(1005);
                    this.stopScript();
                } else if (nEvent == 71) {
                    if (m_bSuspend) {
                        this.returnPreview();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        setGamePhase(1004);
                    }
                } else if (nEvent == 72) {
                    // A product ID of 0 maps to voice pack 1. Any other ID is used as the pack
                    // number.
                    if (m_nProductID == 0)
                        m_nVoicePak = 1;
                    else m_nVoicePak = m_nProductID;
                    // Pack 1 removes every pack file from voice01.pak through voice11.pak, since
                    // the loop stops before 12. Missing files are skipped silently because the
                    // result of File.delete is not checked.
                    if (m_nVoicePak == 1) {
                        // delete every voice pack
                        for (int i = 1; i < 12; i++) {
                            String file = StoragePaths.rootPath + "Voice/" + String.format("voice%02d.pak", i);
                            File pakFile = new File(file);
                            pakFile.delete();
                        }
                        m_pDisplay.removeMessageView(12);
                        setGamePhase(1008);
                    } else {
                        // Only the selected pack is deleted. Pack 3, for example, gives
                        // "voice03.pak" under the Voice folder.
                        String file = StoragePaths.rootPath + "Voice/" + String.format("voice%02d.pak", m_nVoicePak);
                        File pakFile = new File(file);
                        pakFile.delete();
                        m_pDisplay.removeMessageView(12);
                        setGamePhase(1008);
                    }
                } else if (nEvent == 73) {
                    m_pDisplay.removeMessageView(0);
                    setGamePhase(1004);
                } else if (nEvent == 82) {
                    setGamePhase(30);
                    m_pDisplay.removeMessageView(82);
                } else if (nEvent == 83) {
                    setGamePhase(30);
                    m_pDisplay.removeMessageView(0);
                } else if (nEvent == 50) {
                    m_pDisplay.removeStoreView();
                }
            }
            break;
            case 1006: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(7);
                    setGamePhase(1005);
                } else if (nEvent == 71) {
                    if (m_bSuspend) {
                        returnPreview();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1007: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(10);
                    // When suspended, the script resumes. Otherwise the phase returns to 1004.
                    if (m_bSuspend) {
                        runScript();
                    } else {
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1009: {
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(12);
                    setGamePhase(1008);
                } else if (nEvent == 71) {
                    m_pDisplay.removeMessageView(0);
                    // Where control goes next depends on the state: a suspended script resumes,
                    // then the title phase is checked, then phase 1004 is the fallback.
                    if (m_bSuspend) {
                        runScript();
                    } else if (m_bTitle) {
                        setGamePhase(2);
                    } else {
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1011:{
                if (nEvent == 70) {
                    m_pDisplay.removeMessageView(10);
                    if(m_bSuspend){
                        this.runScript();
                    }else if(m_bTitle){
                        setGamePhase(2);
                    }else{
                        setGamePhase(1004);
                    }
                }
            }
            break;
            case 1012:{
                if (nEvent == 70) {
                    // Same reset as phase 1003 for event 70.
                    this.m_nConTime=0;
                    this.m_pDisplay.removeMessageView(1);
                    setGamePhase(1000);
                } else if (nEvent == 71) {
                    m_pDisplay.removeMessageView(0);
                }

            }break;
            case 1013:{
                if (nEvent == 72) {
                    // Uses the same product-to-pack mapping as phase 1004, but only records the
                    // pack and moves to phase 1008 without deleting any file.
                    int resumeID = 0;
                    if (m_nProductID == 0)
                        resumeID = 1;
                    else resumeID = m_nProductID;
                    m_nVoicePak=resumeID;
                    m_pDisplay.removeMessageView(12);
                    setGamePhase(1008);
                }else if (nEvent == 73) {
                    if (m_bSuspend) {
                        // A suspended script resumes with the voice request flag raised.
                        m_bVoiceRequest = true;
                        m_pDisplay.removeMessageView(0);
                        this.runScript();
                    } else {
                        m_pDisplay.removeMessageView(0);
                        // From the title phase the phase is left unchanged. Otherwise it returns
                        // to 1004.
                        if(getGamePhase()!=2){
                            setGamePhase(1004);
                        }
                    }
                }
            }break;
            case 8000:{
                if (nEvent == 80) {
                    m_pDisplay.removeMessageView(0);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Script command that jumps to the label in parameter 1 when the flag numbered by parameter 0
     * is off.
     */
    public void flagOffJump(Vector vParam) {
        Object eFlag = evaluate(GlobalMacro.toStringAny(PARAM(vParam, 0)));
        // If the flag expression evaluates to null, no jump happens.
        if (eFlag == null) return;
        int iFlag = GlobalMacro.ObjectToInt(eFlag);
        if (!m_database.getFlagWithKey(iFlag)) {
            Object Logh = PARAM(vParam, 1);
            String label = GlobalMacro.toStringAny(Logh);
            m_pScriptParser.gotoLabel(label);
        }
    }

    /**
     * Script command that jumps to the label in parameter 1 when bit 0x08 of the indexed mail flag
     * is clear.
     */
    public void flagOffJump_MailReply(Vector vParam)
    {
        int iParam = ScriptHelper.evaluateIntParam(this, vParam, 0);
        int nMailIndex = iParam;

        // The evaluated index must lie within mailFlag, or the array access throws.
        if (!((m_database.mailFlag[nMailIndex] & 0x08)!=0))
        {
            Object Logh = PARAM(vParam, 1);
            String label = GlobalMacro.toStringAny(Logh);
            m_pScriptParser.gotoLabel(label);
        }
    }
    public void finishDownLoad(){}
}
