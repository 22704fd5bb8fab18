package com.cynerex.steinsgate.interfaceclass;

import engine.core.actions.interval.AlphaToAction;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.kd.layers.AnimatedImageView;

/**
 * Phone screen state machine: mode selects the screen, and stateStack holds the modes that back
 * returns to.
 */
public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate {

	/**
	 * Static, so it is shared by every PhoneView instance.
	 */
	public static boolean m_bWebViewShow;

    public GameEngine m_pEngine;

    public Vector receiveMailBox;
    public Vector sendMailBox;
    public Vector addressBook;
    public Vector ringTable;
    public Vector wallpaperTable;
    public Vector stateStack;

    public int mode;
    public int nCurrentAttach;
    
    public PhoneButton cancelButton;
    public AnimatedImageView m_vwAnimation;
    public AnimatedImageView displayView;
    
    @Override
    public void phoneButton(PhoneButton button, int buttonCode)
    {
        if( !m_pEngine.FLAG( 2610 ) ) return;
        // Mode 9 swallows every button, back included, so that screen can only be left by code
        // that calls a mode change directly.
        if( mode == 9 ) return;

        switch( buttonCode )
        {
        case 12290:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );
            setMode( 3 );
            m_pEngine.SET_FLAG( 2604, false );
            break;
        case 12291:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 1 );
            m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
            m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );

            setMode( 2 );
            break;
        case 12294:
            m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, -1 );

            setMode( 1 );
            break;
        case 12295:
            m_pEngine.SET_VAR_INT_VALUE( 3321, 0, 0, -1 );

            setMode( 6 );
            break;
        case 12296:
            setMode( 116 );
            break;
        case 12297:
            m_pEngine.SET_VAR_INT_VALUE( 3343, 0, 0, -1 );
            setMode( 13 );
            break;
        case 12298:
        {
            int nMailID = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
            Hashtable mailData =m_pEngine. m_database.getMail( nMailID );
            int nAttach = PhoneMailView.MailData.getMailAttach( mailData );
			int nType = GlobalMacro.ObjectToInt( m_pEngine.m_database.getAttach( nAttach ).get("type") );
			
            // Type 2 is viewed inside the phone; types 0, 1, 3 and 4 hand over to the attachment
            // view under game phase 502; any other type does nothing.
            switch( nType )
            {
            case 0:
            case 1:
            case 3:
            case 4:
                m_pEngine.setGamePhase( 502 );
                m_pEngine. m_pDisplay.setPhoneAttachMode( PhoneAttachView.ATT_MODE_MAMUAL, nAttach );
                break;
            case 2:
                // attached images are shown inside the phone, starting with the first one
                nCurrentAttach = 0;
                setModeWithOutSaveState( 115 );
                break;
            default: break;
            }
        }
            break;
            
        case 12299:
            m_pEngine.SET_FLAG(2614, true);
            // Both end buttons clear FLAG 2610, so later presses are dropped at the top guard.
            // They differ only in FLAG 2614 versus 2615 and in FLAG 2609.
            m_pEngine.SET_FLAG(2610,false);
            m_pEngine.SET_FLAG(2611,true);
            m_pEngine.SET_FLAG(2609,true);
            break;
        case 12300:
            m_pEngine.SET_FLAG(2615, true);
            m_pEngine.SET_FLAG(2610,false);
            m_pEngine.SET_FLAG(2611,true);
            m_pEngine.SET_FLAG(2609,false);
            break;
        case 12301:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 14 );
            break;
        case 12302:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 15 );
            break;
        case 12303:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 16 );
            break;
        case 12304:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 17 );
            break;
        case 12305:
            m_pEngine.SET_VAR_INT_VALUE( 3344, 0, 0, -1 );
            setMode( 18 );
            break;
            
        case 12307:
            if( mode == 0 )
            {
                m_pEngine.SET_VAR_INT_VALUE( 3312, 0, 0, -1 );
                setMode( 20 );
                // Each setMode in this block may push its previous mode. If every draw succeeds,
                // the stack gains 0, 20 and 1, and back steps through them in reverse.
                if( m_pEngine.FLAG( 2604 ) )
                {
                    m_pEngine.SET_VAR_INT_VALUE( 3312, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
                    setMode( 1 );
                    m_pEngine.SET_VAR_INT_VALUE( 3303, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3306, 0, 0, 0 );
                    m_pEngine.SET_VAR_INT_VALUE( 3305, 0, 0, 0 );
                    setMode( 3 );
                    m_pEngine.removeSound( 1, 2 );
                    m_pEngine.stopVibration();
                }
                if( m_pEngine.FLAG( 2605 ) )
                {
                    m_pEngine.SET_FLAG(2605, false);
                    m_pEngine.SET_FLAG(2607, true);
                    m_pEngine.SET_FLAG(2610, false);
                    m_pEngine.SET_FLAG(2611, true);
                    m_pEngine.SET_FLAG(2609, false);
                }
            }
            else if( mode == 22 )
            {
                // Success clears FLAG 2610, which makes phoneButton ignore all further input;
                // failure moves to mode 9, which also blocks input.
                if( m_pEngine.getFlag( 449 ) && m_pEngine.getFlag( 451 ) )
                {
                    m_pEngine.setFlag( 2610, false );
                    m_pEngine.setFlag( 2615, true );
                    m_pEngine.runScript();
                }
                else
                {
                    setMode( 9 );
                }
            }
            else if( mode == 24 )
            {
                restoreMode();
            }
            else if( mode == 115 )
            {
                // step to the next attached image, if there is one
                nCurrentAttach++;
                int nMailID = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
                int nAttach = PhoneMailView.MailData.getMailAttach( m_pEngine.m_database.getMail( nMailID ) );
                ArrayList attachList = (ArrayList) m_pEngine.m_database.getAttach( nAttach ).get("data");
                if( nCurrentAttach < attachList.size() )
                {
                    setModeWithOutSaveState( 115 );
                }
            }
            break;
            
        case 12308:
            if( mode == 109 || mode == 107 || mode == 115 )
            {
                // These modes play their own sound, so the timer is stopped and the background
                // music restored before leaving.
                unschedule("musicTimerProc");
                m_pEngine.playBGM( (Vector)m_pEngine.getValueForVariable( 500 ) ); 
            }
            if( mode == 111 || mode == 113 )
                m_pEngine.stopVibration();
            
            // Back is ignored in mode 24 after the sound and vibration steps; in that mode
            // restoreMode runs only through button 12307.
            if( mode == 24 )
                break;
            
            if( m_bWebViewShow )
                m_pEngine.removePhoneWebView();
            
            restoreMode();
            break;
            
        case 12310:
            m_pEngine.setOnlyVarValue( 3318, 0 );
            setModeWithOutSaveState( 22 );
            break;
            
        case 12312:
            setModeWithOutSaveState( 9 );
            break;
            
        case 12313:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // position of the mail after the tapped one, as page and row
            int mailCounter = 1;
            
            for(int i=0; i < receiveMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)receiveMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                mailCounter++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,mailCounter/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,mailCounter%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            setModeWithOutSaveState( 5 );
        }
            break;
            
        case 12314:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            // position of the mail before the tapped one, as page and row
            int mailCounter = -1;
            
            for(int i=0; i < receiveMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)receiveMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                mailCounter++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,mailCounter/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,mailCounter%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            setModeWithOutSaveState( 5 );
        }
            break;
            
        case 12315:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            int m1 = 1;
            
            for(int i=0; i < sendMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)sendMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                m1++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,m1/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,m1%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            phoneSetMailViewInfo();
            setModeWithOutSaveState( 4 );
        }
            break;
            
        case 12316:
        {
            Hashtable userInfo = (Hashtable)button.userInfo;
            
            int m1 = -1;
            
            for(int i=0; i < sendMailBox.size();i++)
            {
                if( PhoneMailView.MailData.getMailID((Hashtable)sendMailBox.get(i)) == PhoneMailView.MailData.getMailID(userInfo))
                    break;
                m1++;
            }
            
            m_pEngine.SET_VAR_INT_VALUE( 3305,0,0,m1/10);
            m_pEngine.SET_VAR_INT_VALUE( 3306,0,0,m1%10);
            
            m_pEngine.SET_VAR_INT_VALUE( 3313, 0, 0, 0 );
            phoneGetMailInfo();
            phoneSetMailViewInfo();
            setModeWithOutSaveState( 4 );
        }
            break;
            
        case 12317:
            setModeWithOutSaveState( 105 );
            break;
            
        case 12318:
            {
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                // 3344 must hold an index within wallpaperTable. The achievement fires only when
                // the choice differs from the stored name, so reselecting the same entry does not
                // repeat it.
                HashMap videoInfo = (HashMap) wallpaperTable.get(pos);
                
                String strVideoName = GlobalMacro.toStringAny(videoInfo.get("image"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0)).equals(strVideoName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(993, 0, 0, strVideoName );
                    m_pEngine.submitAchievement(27);
                }
                setModeWithOutSaveState(106);
            }
            break;
            
        case 12319:
            setModeWithOutSaveState(107);
            break;
            
        case 12320:
            {
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                HashMap audioInfo = (HashMap) ringTable.get(pos);
                
                // The ring table serves both ring kinds: this key and 994 are for calls, while
                // case 12322 uses "MailRing" and 996. Both submit achievement 28.
                String strAudioName = GlobalMacro.toStringAny(audioInfo.get("PhoneRing"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994, 0, 0)).equals(strAudioName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(994, 0, 0, strAudioName );
                    m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(108);
            }
            break;
            
        case 12321:
            setModeWithOutSaveState(109);
            break;
            
        case 12322:
            {
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                
                HashMap audioInfo = (HashMap) ringTable.get(pos);
                
                String strAudioName = GlobalMacro.toStringAny(audioInfo.get("MailRing"));
                
                if( !GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996, 0, 0)).equals(strAudioName) )
                {
                    m_pEngine.SET_VAR_STRING_VALUE(996, 0, 0,strAudioName );
                    m_pEngine.submitAchievement(28);
                }
                setModeWithOutSaveState(110);
            }
            break;
            
        case 12323:
            setModeWithOutSaveState(111);
            break;
            
        case 12324:
            {
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                // Ring and wallpaper choices store the name, but this stores the table index
                // itself.
                m_pEngine.SET_VAR_INT_VALUE(995, 0, 0, pos);
                setModeWithOutSaveState(112);
            }
            break;
            
        case 12325:
            setModeWithOutSaveState(113);
            break;
            
        case 12326:
            {
                int pos = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
                m_pEngine.SET_VAR_INT_VALUE(997, 0, 0, pos);
                setModeWithOutSaveState(114);
            }
            break;
        default:
            break;
        }

    }
	
		

	/**
	 * The cancel button is disabled before the view detaches without cleanup. Script running is
	 * re-enabled only after the feathering layer is drawn.
	 */
	public void phoneCloseDelay() 
	    {
	        m_vwAnimation.setImage(null);
	        cancelButton.setIsTouchEnabled(false);
	        removeFromParentAndCleanup( false );
	        m_pEngine. m_pDisplay.drawFeatheringLayer();
	        m_pEngine. m_bScriptRunDisable = false;
	    }
	
	 public void phoneGetAdrMenuInfo()
	    {
	        int nPos = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3321, 0, 0) );
	        // 3322 is written only for an index below the book size; the count in 3320 is always
	        // written.
	        if( nPos < addressBook.size() )
	        {
	            Hashtable person = (Hashtable) addressBook.get(nPos);
	            m_pEngine.SET_VAR_INT_VALUE( 3322, 0, 0, getAddressID( person ) );
	        }

	        m_pEngine.SET_VAR_INT_VALUE( 3320, 0, 0, addressBook.size() );
	    }

	    public void phoneGetMailInfo()
	    {
	        int nLocation = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3303, 0, 0) );
	        
	        // Page and row are stored separately with ten mails per page; phoneButton splits an
	        // index with /10 and %10.
	        int nPageMail = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0) )*10 +
	            GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE( 3306, 0, 0) );
	        
	        if( nLocation == 0 )
	        {
	        	// Ceiling division: 23 mails give (23+9)/10 = 3 pages. An empty box gives 0 and
	        	// leaves 3304 and 3307 unwritten, since no index is below 0.
	        	int iMailCount = (receiveMailBox.size()+10-1)/10;
	            if( nPageMail < receiveMailBox.size() )
	            {
	            	Hashtable hdMail = (Hashtable) receiveMailBox.get( nPageMail );
	                m_pEngine.SET_VAR_INT_VALUE( 3304, 0, 0, iMailCount );
	                m_pEngine.SET_VAR_INT_VALUE( 3307, 0, 0, PhoneMailView.MailData.getMailID( hdMail ) );
	            }
	        }
	        else
	        {
	        	int iMailCount = (sendMailBox.size()+10-1)/10;

	            if( nPageMail < sendMailBox.size() )
	            {
	                Hashtable hdMail = (Hashtable) sendMailBox.get( nPageMail );
	                m_pEngine.SET_VAR_INT_VALUE( 3304, 0, 0, iMailCount );
	                m_pEngine.SET_VAR_INT_VALUE( 3307, 0, 0, PhoneMailView.MailData.getMailID( hdMail ) );
	            }
	        }
	    }

	    public void phoneSDreset()
	    {

	    }

	    public void phoneSetMailViewInfo()
	    {
	        int id = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3307, 0, 0 ) );
	        if( id < 0 || id >= 646 )
	        {
	            m_pEngine.SET_VAR_INT_VALUE( 3314, 0, 0, 3 );
	            return;
	        }

	        Hashtable mail = m_pEngine.m_database.getMail( id );

	        PhoneMailView.MailData.getMailContent( mail );
	        
	        // The view is built only to compute the format returned by setMailData. Ids outside
	        // 0..645 skip this and write format 3 instead.
	        PhoneMailView mailView = new PhoneMailView();
	        mailView.initWithFrame( Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 5, m_pEngine );
	        int format = mailView.setMailData( mail );
	        m_pEngine.SET_VAR_INT_VALUE( 3314, 0, 0, format );
	    }

	    public void phoneSetMailViewInfo2()
	    {
	        int id = GlobalMacro.ObjectToInt( m_pEngine.VAR_INT_VALUE( 3317, 0, 0 ) );
	        // Ids outside 0..645 write format 2. The redraw below still runs in mode 22 either
	        // way.
	        if( id < 0 || id >= 646 )
	        {
	            m_pEngine.SET_VAR_INT_VALUE( 3319, 0, 0, 2 );
	        }
	        else
	        {
	            Hashtable mail = m_pEngine.m_database.getMail( id );
	            PhoneMailView.MailData.getMailContent( mail );

	            PhoneMailView mailView = new PhoneMailView();
	            mailView.initWithFrame( Layout.PHONE_DISPLAY_CLIENT_BOUNDS, 22, m_pEngine );
	            int format = mailView.setMailData( mail );
	            m_pEngine.SET_VAR_INT_VALUE( 3319, 0, 0, format );
	        }

	       if ( mode == 22 )
	        {
		        setMode( 22 );
	        }
	    }

	    public void restoreMode()
	    {
	        // An empty stack falls back to mode 0. The mode changes even when FLAG 2600 is clear,
	        // but the display is redrawn only when it is set.
	        if( stateStack.size() > 0 )
	        {
	            mode  = GlobalMacro.ObjectToInt( stateStack.lastElement() );
	            stateStack.remove(stateStack.size()-1);
	        }
	        else
	        {
	            mode = 0;
	        }

	        if( m_pEngine.FLAG( 2600 ) )
	        {
	            cancelButton.setVisible(true);
	            displayView.setVisible(true); 
	            drawPhoneDisplay();
	        }
	    }

	    public void setInteractionEnable( boolean bIsEnable )
	    {
	        // With no trigger this does nothing. Otherwise it fades over 2.0 seconds to alpha 255
	        // when enabled or 0 when disabled.
	        if (m_pEngine.m_pDisplay.m_phoneTrigger == null)
	        {
	            return;
	        }
	        
	        AlphaToAction  alphaAction= AlphaToAction.action( 2.0f, ( bIsEnable ? 255 : 0 ) );
	        
	        m_pEngine.m_pDisplay.m_phoneTrigger.runAction(alphaAction);
	    }

	    public void setMode( int nMode )
	    {
	        int backupMode = mode;
	        mode = nMode;

	        if ( m_pEngine.FLAG( 2600 ) )
	        {
	        	cancelButton.setVisible(true);
	            displayView.setVisible(true);
	            // The previous mode is pushed only when the new screen actually drew and FLAG 2610
	            // is set. Mode 22 is never pushed, so re-entering 22 through phoneSetMailViewInfo2
	            // does not grow the stack.
	            if (drawPhoneDisplay())
	            {
	                if ( m_pEngine.FLAG( 2610 ) && backupMode != 22 )
	                {
	                    stateStack.add(backupMode);
	                }
	            }
	            else
	            {
	                // On a failed draw the mode reverts and the stack is untouched. With FLAG 2600
	                // clear, the mode changes silently and nothing is pushed.
	                mode = backupMode;
	            }
	        }
	    }

	    public void setModeWithOutSaveState( int nMode )
	    {
	        int backupMode = mode;
	        mode = nMode;

	        // Same drawing and rollback as setMode, but the old mode is never pushed, so a later
	        // restoreMode skips this screen and returns to the mode before the last setMode.
	        if ( m_pEngine.FLAG( 2600 ) )
	        {
	        	cancelButton.setVisible(true);
	            displayView.setVisible(true);
	            if (!drawPhoneDisplay())
	            {
	                mode = backupMode;
	            }
	        }
	    }

	    public void touchBegan(Object unKnowObject)
	    {
	    	if (!m_pEngine.FLAG( 2600 ))
	    	{
	    		return;
	    	}
	    	if( !m_pEngine.FLAG( 2610 ) )
	        {
	            return;
	        }
	        // A bare touch acts as button 12307. The button argument is null, which is harmless
	        // because that case never reads it.
	        phoneButton( null, 12307 );
	    }
	    
}
