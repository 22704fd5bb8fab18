/*
 * A VideoView that turns the back key, and single-finger taps or long vertical swipes while
 * m_bMovieControl is set, into engine event 28677; it also records the last path given to
 * setVideoPath.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.Date;

import org.kd.types.Point;

public class RepeatableVideoView  extends VideoView
{

	public static final int MPMovieRepeatModeNone=0;
	public static final int MPMovieRepeatModeOne=1;
 
    public GameEngine m_pEngine;
	public   int repeatMode ;
	public   String videoPath="";
	public Point beginPT;
	public   long m_DownTime = 0;
	public   boolean m_bMovieControl=false;
	
	public RepeatableVideoView(Context context,GameEngine engine) {
		super(context);
		this.m_pEngine=engine;
		repeatMode=MPMovieRepeatModeNone;
	}
	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true here keeps the back key from reaching VideoView's own handling, even when
		// there is no engine.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    if(m_pEngine!=null)
		    	m_pEngine.eventProcess(28677);
			return true;
		}

		return super.onKeyDown(keyCode,event );
	} 
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		
		if(!m_bMovieControl)
			return false;
		if(event.getPointerCount()>1)
			return false;
		
		if( event.getAction() == MotionEvent.ACTION_DOWN ) 
		{
			beginPT=Point.make(event.getX(),event.getY());
			m_DownTime = new Date().getTime(); 
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// For example, a release 260 px below the press, or any release within 299 ms of it,
			// sends the event, but a 200 px swipe held for 400 ms does not.
			long cur = new Date().getTime();  
			// a long vertical swipe or a short tap sends the back event
			if(Math.abs(Point.make(event.getX(),event.getY()).y-beginPT.y)>250.0f ||  cur-m_DownTime<300L)
			{
				if(m_pEngine!=null)
			    	m_pEngine.eventProcess(28677);
				return true;
			} 
		}
		 
		
		// Every single-finger event that reaches here is consumed, including moves and releases
		// that send nothing.
		return true;
	} 
	@Override
	public void setVideoPath(String path) 
	{
		super.setVideoPath(path);
		videoPath = path;
	}
		
	
}
