/*
 * Shows a phone attachment in an 800 by 410 view: scrolling text loaded from a resource, a CG
 * image from TB_PACG, or, in any other mode, a sequence of entries from the engine's attach
 * database stepped through one per setMode call. initWithEngine must run first, because it creates
 * contentView and stores the engine that the later calls use. setMode fills contentView. scrollUP
 * and scrollDown pick a target offset and pass it to animatedScroll, whose scheduled
 * scheduleAnimatedScroll moves the offset 15 units per tick and clears m_isScrolling on arrival.
 * scrollViewDidScroll and autoScroll send tip checks to the delegate, and draw paints a background
 * chosen by m_nMode and m_nData.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import java.util.HashMap;
import java.util.Vector;

import org.kd.base.GameRenderer;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class PhoneAttachView extends UIViewDraw {
	/**
	 * Mode values matched against m_nMode in setMode and draw; any value other than the first two
	 * takes the attach-database path in setMode.
	 */
	public static int ATT_MODE_TEXT = 0;
	public static int ATT_MODE_CG = 1;
	public static int ATT_MODE_MAMUAL = 2;
	public int m_nMode;
	/**
	 * In text mode picks the atch_ resource, and at 1023 or above also the wider frame and the
	 * ibg095 background; in CG mode indexes TB_PACG; otherwise it is the key into attachData.
	 */
	public int m_nData;
	private Texture bgImage1;
	private Texture bgImage2;
	public Font contentFont1;
	/**
	 * True while a scheduled scroll animation runs; scrollUP and scrollDown ignore calls until it
	 * clears.
	 */
	private boolean m_isScrolling = false;
	/**
	 * Target y read on each tick by scheduleAnimatedScroll; set back to 0 once the target is
	 * reached.
	 */
	private float m_destYPos = 0;

	/**
	 * Index of the next attach-data entry; setMode increments it after showing an entry and resets
	 * it to 0 once it passes the end of the list.
	 */
	public int nCurrentAttach;
	public Point startPoint;
	public ScrollLayer contentView;
	public GameEngine m_pEngine;
	public PhoneAttachViewDelegate delegate;
	
	/**
	 * CG texture names indexed by m_nData in CG mode, so that mode needs m_nData in 0..3.
	 */
	public String[] TB_PACG = {
		"pacg001",
		"pacg002",
		"pacg003",
		"pacg004"
	};

	/**
	 * Scrolls to the bottom and fires the same tips scrollViewDidScroll checks for texts 1023,
	 * 1024 and 9, without testing the visible range.
	 */
	public void autoScroll() {
		// Target is content height minus frame height, the bottom of the text: 1200 of content in
		// a 400 frame gives 800.
		animatedScroll(Point.make(0.f, contentView.getScrollContentSize().height - contentView.getFrame().size.height));
		if (m_nData == 1023) {
			delegate.checkOpenTips(65);
		}
		if (m_nData == 1024) {
			delegate.checkOpenTips(121);
			delegate.checkOpenTips(194);
			delegate.checkOpenTips(114);
		}
		if (m_nData == 9) {
			delegate.checkOpenTips(125);
		}
	}

	public Object initWithEngine(GameEngine pEngine) {
		setFrame((float)(int)( 0.0f ), (float)(int)( 0.0f ), (float)(int)( (float)(800) ), (float)(int)( (float)(410) ));
		setColor( Color2.CLEAR );
		setTag( 768 );		
		bgImage1 = Texture.load("ibg095");
		bgImage2 = Texture.load("phone_movie");		
		contentFont1 = new Font( GameRenderer.activity,"",(int)( (float)(14) ) );
		setTouchDisable(true);
		contentView = new ScrollLayer();
		// Default content area; setMode resets to this rect before every fill.
		contentView.setFrame( Rect2.make( 222.0f, 21.0f, 353.0f, 400.0f ) );
		contentView.setColor( Color2.CLEAR );
		contentView.setTouchDisable(true);
		addSubview( contentView );
		m_pEngine = pEngine;
		return this;
	}

	/**
	 * Increases the offset by 100 per call, moving further into the text; when already at the
	 * bottom it reports the page end instead of scrolling.
	 */
	public void scrollUP() {
		if( m_isScrolling ) {			
			return;
		}		
		
		Point ptScrollOffset = contentView.getScrollContentOffset();
		float fSpeed = 100;
		Point ptDest;
		
		// A full step still fits: offset 300 with a 400 frame gives 800, which must stay below the
		// content height (for example 1200).
		if( ptScrollOffset.y + contentView.getFrame().size.height + fSpeed < contentView.getScrollContentSize().height ) {
			ptDest = Point.make( ptScrollOffset.x, ptScrollOffset.y + fSpeed );
		}
		else 
		{
			// Otherwise clamp to the maximum offset, floored at 0 when the content is shorter than
			// the frame; the int cast drops any fraction.
			int nMaxOffset = (int)(contentView.getScrollContentSize().height - contentView.getFrame().size.height);
			if( nMaxOffset < 0 )
			{
				nMaxOffset = 0;
			}
		
			// At the maximum already, so the delegate is told the end was reached; delegate must
			// be set here, because this path does not check it for null.
			if( ptScrollOffset.y == nMaxOffset ) 
			{
				delegate.didSeePageEnd(this);				 
				return;
			}
			else
			{
				ptDest = Point.make( ptScrollOffset.x, nMaxOffset );
			}
		}

		animatedScroll(ptDest);
	}

	/**
	 * Fires a tip when the visible window starts above the end of a fixed content band and ends
	 * below its start, so part of the band is on screen.
	 */
	public void scrollViewDidScroll(Object scrollView) {
		// Receives contentView, either through the target registered in setMode or passed directly
		// from the text branch of setMode.
		ScrollLayer view = (ScrollLayer)(scrollView);
		Point ptScrollOffset = view.getScrollContentOffset();

		if( delegate == null )
		{
			return;
		}
		
		if( m_nData == 1023 ) {
			// With a 400 frame the band 432..1008 counts as visible for offsets above 32 and below
			// 1008.
			if( ptScrollOffset.y < 1008 && ptScrollOffset.y + view.getFrame().size.height > 432 ) {
				delegate.checkOpenTips(65);
			}
		}


		if( m_nData == 1024 ) {
			if( ptScrollOffset.y < 840 && ptScrollOffset.y + view.getFrame().size.height > 264 ) {
				delegate.checkOpenTips(121);
			}

			if( ptScrollOffset.y < 1584 && ptScrollOffset.y + view.getFrame().size.height > 1008 ) {
				delegate.checkOpenTips(194);
			}

			if( ptScrollOffset.y < 1728 && ptScrollOffset.y + view.getFrame().size.height > 1200 ) {
				delegate.checkOpenTips(114);
			}
		}


		if( m_nData == 9 ) {
			if( ptScrollOffset.y < 2568 && ptScrollOffset.y + view.getFrame().size.height > 1848 ) {
				delegate.checkOpenTips(125);
			}
		}
	}

	/**
	 * Only the target's y is kept; the x comes from contentView on each tick. Unscheduling first
	 * replaces any pending run of the same selector, for example when autoScroll is called during
	 * an animation.
	 */
	public void animatedScroll(Point ptScrollTarget) {
		m_isScrolling = true;
		m_destYPos = ptScrollTarget.y;
		unschedule("scheduleAnimatedScroll");
		schedule("scheduleAnimatedScroll", 0.001f); 
	}

	@Override
	public void cleanup()
	{
		super.cleanup();
		// Frees the two backgrounds loaded in initWithEngine; draw reads their bitmaps, so it must
		// not run after this.
		Texture.releaseTexture(bgImage1);
		Texture.releaseTexture(bgImage2);
		GlobalMacro.releaseMemory("");
	}

	@Override
	public void draw(Canvas gl)  
	{		
		// Each exit path below, including the early return, restores this save.
		gl.save();
		setDrawOption(gl);

		if( m_nMode == ATT_MODE_TEXT  )
		{
			// Text attachments 1023 and above draw only ibg095 and skip the phone_movie overlay
			// and the opacity handling.
			if( m_nData >= 1023 ) {
				gl.drawBitmap(bgImage1.getBitmap(), 0, 0, paint_);			
				gl.restore();
				return;				
			}
			paint_.setColor(Color.WHITE);
		}


		if( m_nMode == ATT_MODE_CG  )
		{
            // CG mode fills the canvas with black beneath the overlay.
            gl.drawColor(Color.BLACK);
		}

		// The view's opacity applies only to this bitmap; the previous paint alpha is restored so
		// other drawing with paint_ keeps its own alpha.
		int saveAlpha = paint_.getAlpha();
		paint_.setAlpha(getOpacity());	           
		gl.drawBitmap(bgImage2.getBitmap(), 0, 0, paint_);
		paint_.setAlpha(saveAlpha);
		gl.restore();
	}

	/**
	 * Moves 15 units per tick toward m_destYPos and snaps to it on the last step: going from 0 to
	 * 100 gives 15, 30, 45, 60, 75, 90, then 105 snaps to 100 and stops after seven ticks.
	 */
	public void scheduleAnimatedScroll(float dt) {
		Point ptCur = contentView.getScrollContentOffset();
		float fComp;
		if( ptCur.y > m_destYPos ) {
			fComp = ptCur.y - 15;
			if( fComp <= m_destYPos ) {
				fComp = m_destYPos;
				unschedule("scheduleAnimatedScroll");			
				m_isScrolling = false; 
				m_destYPos = 0;
			}
		}
		else if( ptCur.y < m_destYPos ) {
			fComp = ptCur.y + 15;
			if( fComp >= m_destYPos ) {
				fComp = m_destYPos;
				unschedule("scheduleAnimatedScroll");			
				m_isScrolling = false; 
				m_destYPos = 0;
			}
		}
		else {
			// Reached only when the offset already equals the target at tick time; it stops
			// without moving.
			unschedule("scheduleAnimatedScroll");
			m_isScrolling = false;
			m_destYPos = 0;
			return;
		}

		contentView.setScrollContentOffset( Point.make( ptCur.x, fComp ) );

	}


	/**
	 * Decreases the offset by 100 per call and stops at the top: 150 becomes 50, 80 becomes 0.
	 * Unlike scrollUP it never notifies the delegate at an edge.
	 */
	public void scrollDown() {
		if( m_isScrolling ) {			
			return;
		}

		Point ptScrollOffset = contentView.getScrollContentOffset();
		float fSpeed = 100;
		Point ptDest;

		if( ptScrollOffset.y - fSpeed > 0 ) {
			ptDest = Point.make( ptScrollOffset.x, ptScrollOffset.y - fSpeed );
		}
		else {
			// Point.zero's x is ignored, since animatedScroll keeps only y.
			ptDest = Point.zero();
		}

		animatedScroll(ptDest);
	}


	public void setMode(int nMode, int nData) {
		// An EV_ image of the last call lies on this view itself, not in the scroll area.
		removeChild(1000, false);
		m_nMode = nMode;
		m_nData = nData;
		// Previous scroll content is cleared and the frame reset, so each call shows only the new
		// attachment.
		contentView.removeScrollData();
		contentView.setFrame( Rect2.make( 222.0f, 21.0f, 353.0f, 400.0f ) );
		if( m_nMode == ATT_MODE_TEXT )
		{
			String szText = "";
			Size szContentSize = null;
			java.util.Vector vResource = null;
			// The resource name is the zero-padded number, for example 5 gives atch_05 and 1023
			// gives atch_1023. A null SJIS lookup returns with the area left empty but m_nMode and
			// m_nData already updated; the shown text is read as UTF8.
			if( GlobalMacro.getResourceText(GameRenderer.activity, String.format("atch_%02d", m_nData), "SJIS") == null )
			{
				return;
			}
			else
			{
				vResource = new java.util.Vector();
				vResource = GlobalMacro.getResourceText(GameRenderer.activity, String.format("atch_%02d", m_nData), "UTF8");
			} 
			// Each resource line is appended to szText together with a newline.
			for(int i = 0; i < vResource.size(); i++) {
				szText = app.script.ScriptHelper.appendTwo(app.script.ScriptHelper.startBuilder(szText), (String)vResource.elementAt(i), "\n");	
			}			
			if( m_nData >= 1023 ) 
			{
				// Text 1023 and above uses a wider, shorter area placed over the ibg095 background
				// that draw paints.
				contentView.setFrame( Rect2.make( 147, 98, 500, 300 ) );
			}
	
			TextAttachView scrollText = new TextAttachView();
			// Laid out 40 units narrower than the content area; the height reported by
			// getContentSize then sizes its frame.
			scrollText.initWithFrame( Rect2.make( 0.0f, 0.0f, contentView.getFrame().size.width - 40.0f, 0.0f ), szText );
			szContentSize = scrollText.getContentSize();
			// Short text is padded to the frame height, so 250-tall text in a 400 frame becomes
			// 400 and the maximum scroll offset stays 0.
			if( szContentSize.height < contentView.getFrame().size.height ) {            
				szContentSize.height = contentView.getFrame().size.height;
			}
	
			scrollText.setFrame( Rect2.make( 0.0f, 0.0f, contentView.getFrame().size.width - 40.0f, szContentSize.height ) );
			scrollText.drawRect();
	
			contentView.setColor( Color2.WHITE );
			contentView.setBarOffset( 0 );
			contentView.setScrollContentSize( szContentSize );
			contentView.addScrollData( scrollText );
			// Scroll events from contentView now reach scrollViewDidScroll for the tip checks.
			contentView.addTarget(this, "scrollViewDidScroll");
			
			
            
		} 
		else if( m_nMode == ATT_MODE_CG )
		{
			setColor( Color2.BLACK );	
			String szFileName = TB_PACG[m_nData];
			AnimatedImageView scrollView = new AnimatedImageView();
            scrollView.initWithImage( Texture.load(szFileName));
            contentView.addScrollData( scrollView );
            contentView.setScrollContentSize( scrollView.getContentSize() );
		} 
		else 
		{
			// Each call shows entry nCurrentAttach and advances the index; the call after the last
			// entry resets the index, restores the phone screen, stops and destroys any movie
			// player, and rolls back the game phase instead of showing anything.
			HashMap stAttachData = (HashMap) m_pEngine.m_database.attachData.get(m_nData);
			
			int nType = GlobalMacro.ObjectToInt(stAttachData.get("type")); 
			java.util.List vData = (java.util.List) stAttachData.get("data");
	
			if( nCurrentAttach >= vData.size() ) 
			{  
				nCurrentAttach = 0;
				setOpacity(0);//相册消失
				m_pEngine.m_pDisplay.phoneView.setOpacity(255);
				m_pEngine.m_pDisplay.m_vwTextPanel.setVisible(true);//显示文本框
				m_pEngine.m_pDisplay.m_phoneTrigger.setOpacity(255);//显示电话触发按钮

				if(m_pEngine.m_movPlayer != null) {
					m_pEngine.m_movPlayer.stopPlayback();
				}
				m_pEngine.destroyMoviePlayer();

				m_pEngine.rollbackGamePhase();


			}
			else 
			{		
				setOpacity(255);//显示相册
				m_pEngine.m_pDisplay.phoneView.setOpacity(0);//电话消失
				m_pEngine.m_pDisplay.m_vwTextPanel.setVisible(false);//隐藏文本框
				m_pEngine.m_pDisplay.m_phoneTrigger.setOpacity(0);//隐藏电话触发按钮
				
				switch(nType)
				{
                	case 1: //CG
                    {
                		
                		setColor( Color2.BLACK );	                		
                		HashMap stData = (HashMap)vData.get(nCurrentAttach);
                		String szFileName = (String)stData.get("image");
                		int nFlag = GlobalMacro.ObjectToInt(stData.get("wall"));   
                		// A wall value other than 999 sets that wallpaper's flag from
                		// phoneWallData, checks three flag groups for achievements, and adds the
                		// wallpaper entry to the phone's table if it is not already there.
                		if(nFlag != 999){
                			int value = GlobalMacro.ObjectToInt(((HashMap)m_pEngine.m_database.phoneWallData.get(nFlag)).get("flag"));                    		
                    		m_pEngine.SET_FLAG(value, true);                    		
                    		if(m_pEngine.FLAG(3946) && m_pEngine.FLAG(3947)){
                    			m_pEngine.submitAchievement(33);
                    		}
                    		if(m_pEngine.FLAG(3950) && m_pEngine.FLAG(3945) && m_pEngine.FLAG(3944)){
                    			m_pEngine.submitAchievement(31);
                    		}
                    		if(m_pEngine.FLAG(3948) && m_pEngine.FLAG(3949) && m_pEngine.FLAG(3953)){
                    			m_pEngine.submitAchievement(34);
                    		}
                    				                		
                    		Vector wallpaperTable = m_pEngine.m_pDisplay.phoneView.wallpaperTable;
                    		if( !wallpaperTable.contains(m_pEngine.m_database.phoneWallData.get(nFlag))){
                    			wallpaperTable.add(m_pEngine.m_database.phoneWallData.get(nFlag));
                    		}                		
                		} 
                		// PACG016 also sets EV flags 109 and 110, one per setEVFlag call, reusing
                		// the vector after clearing it.
                		if(szFileName.equals("PACG016")){
                			Vector vTmpFlag = new Vector();
                			vTmpFlag.add(109);
                			m_pEngine.setEVFlag(vTmpFlag);
                			
                			vTmpFlag.clear();
                			vTmpFlag.add(110);
                			m_pEngine.setEVFlag(vTmpFlag);
                		}
                		AnimatedImageView img = new AnimatedImageView();
                		img.initWithImage( Texture.load(szFileName) ); 
                		// Tag 1000 marks the image for removal at the start of the next setMode;
                		// non-EV_ images are cleared by removeScrollData instead.
                		img.setTag(1000); 
                		if(szFileName.startsWith("EV_")){
                			addSubview( img );
                		}else{
                			contentView.addScrollData( img );
                		}                		
                        // The scroll size follows the image in both placements.
                        contentView.setScrollContentSize( img.getContentSize() );                        
                    }
                    break;

                case 3: //Text
                    {
                    	setColor( Color2.WHITE );
                    	HashMap stData = (HashMap)vData.get(nCurrentAttach);
                    	String szText = ""; 
                    	int nNo = GlobalMacro.ObjectToInt(stData.get("tableno"));
                    	int nFlag = GlobalMacro.ObjectToInt(stData.get("flag"));
			
                    	java.util.Vector vResource = null;
            			// Same lookup as text mode but with the ATCH_ prefix and the entry's
            			// tableno; a missing resource returns before nCurrentAttach++, so the next
            			// call tries the same entry.
            			if( GlobalMacro.getResourceText(GameRenderer.activity, String.format("ATCH_%02d", nNo), "SJIS") == null )
            			{
            				return;
            			}
            			else
            			{
            				vResource = new java.util.Vector();
            				vResource = GlobalMacro.getResourceText(GameRenderer.activity, String.format("ATCH_%02d", nNo), "UTF8");
            			} 
            			for(int j = 0; j < vResource.size(); j++) {
            			     szText = app.script.ScriptHelper.appendTwo(app.script.ScriptHelper.startBuilder(szText), (String)vResource.elementAt(j), "\n");	
            		    }	
				
                        setColor( Color2.WHITE );
                        				
                        TextAttachView scrollText = new TextAttachView();
                        // Measured 353 wide and padded to at least 400 tall, matching the default
                        // content rect; unlike text mode, the width is not reduced by 40.
                        scrollText.initWithFrame( Rect2.make( 0.0f, 0.0f, 353.0f, 0.0f ), szText );
                        Size szContentSize = scrollText.getContentSize();   
                        if( szContentSize.height < 400 ) {            
                        	szContentSize.height = 400;
                        }
			
                        scrollText.setFrame( Rect2.make( 0.0f, 0.0f, contentView.getFrame().size.width, szContentSize.height ) );
                        scrollText.drawRect();
			
                        contentView.setColor( Color2.WHITE );
                        contentView.addScrollData( scrollText );
                        contentView.setBarOffset( 0 );
                        contentView.setScrollContentSize( szContentSize );
                        // Called directly so tips for the opening part of the text are checked
                        // without waiting for a scroll.
                        scrollViewDidScroll(contentView);

                        m_pEngine.SET_FLAG(nFlag, true);
                        // achievement once every flag from 3980 to 3992 is set
                        int temp; 
                        // temp reaches 3993 only if no flag is missing; an unset 3985 breaks with
                        // temp at 3985 and no achievement.
                        for(temp = 3980; temp <= 3992; temp++) 
                        {
                            if( !m_pEngine.FLAG(temp) ) 
                             {
                                break;
                            }
                        }
                        if(temp == 3993) {
                        	m_pEngine.submitAchievement(30);
                        }	
                    }
                    break;

                case 4://movie
                    {                    	
                    	setColor( Color2.CLEAR );
                        // Types 4 and 0 both treat the entry itself as a movie file name, with a
                        // clear background so the movie shows through.
                        String szFileName = (String)vData.get(nCurrentAttach);
                        
                        m_pEngine.playMovie(szFileName, false, 38, 1);
                    }
                    break;
                
                case 0: //movie
                {                   
                	setColor( Color2.CLEAR );
                    String szFileName = (String)vData.get(nCurrentAttach);
					m_pEngine.playMovie(szFileName, false, 38, 1);
                }
                break;

        		default:
        			break;
				}
				// Runs after every type that does not return, including unknown types that show
				// nothing.
				nCurrentAttach++;
			}
		}
	}	

	/**
	 * didSeePageEnd comes from scrollUP at the bottom; checkOpenTips carries the tip number from
	 * the visibility checks and autoScroll.
	 */
	public interface PhoneAttachViewDelegate {
		public void didSeePageEnd(PhoneAttachView attachView);	
		public void checkOpenTips(int type);	
	}
}
