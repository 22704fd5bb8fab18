/*
 * Plays a looping image-sequence effect by swapping this view's texture on a schedule.
 * initWithMovieName picks the frame count and tick interval from the movie name, startEffect
 * schedules update, and each tick loads the next frame.
 */
package com.cynerex.steinsgate.otherclass;

import app.texture.Texture;

import engine.core.actions.ScheduleCallback;

import java.util.Timer;

import org.kd.layers.AnimatedImageView;
import org.kd.types.Rect2;

public class MovieEffectLayer extends AnimatedImageView implements ScheduleCallback {
	String movieName;
	int currentFrame, maxFrameCnt;
	float timer_interval;
	Timer effectTimer;
	
	public void initWithMovieName(String movieName, Rect2 rt)
	{
		setValue("debugInfo", "MovieEffectLayer");
		this.movieName = movieName;
		setFrame(rt);
	
		timer_interval = 0.08f;
		currentFrame = 0;
		
		// A name not listed here leaves maxFrameCnt at 0 for a new layer, so every tick resets to
		// and reloads frame 0.
		if ( this.movieName.equals("title") )
		{			
			maxFrameCnt = 101;
		}
		else if ( this.movieName.equals("imv003") )
		{
			timer_interval = 0.2f;
			maxFrameCnt = 11;
		}
		else if ( this.movieName.equals("imv004") )
		{
			timer_interval = 0.2f;
			maxFrameCnt = 41;
		}
		else if ( this.movieName.equals("imv038") )
		{
			timer_interval = 0.2f;
			maxFrameCnt = 21;
		}
		else if ( this.movieName.equals("imv043") )
		{
			timer_interval = 0.2f;
			maxFrameCnt = 41;
		}
		else if ( this.movieName.equals("imv050") )
		{
			timer_interval = 0.1f;
			maxFrameCnt = 7;
		}
		else if ( this.movieName.equals("imv047") )
		{
			timer_interval = 0.03f;
			maxFrameCnt = 31;
		}
	}
	
	public void refreshEffectLayer(Object object)
	{
		if ( currentFrame >= maxFrameCnt )
			currentFrame = 0;
		// Frames are loaded as name_index, e.g. imv003_0 through imv003_10 for its 11 frames,
		// before wrapping back to 0.
		Texture mask = Texture.load(String.format("%s_%d", movieName, currentFrame));
		setImage( mask );
		currentFrame ++;
	}
	
	public void startEffect()
	{		
		// Unschedules first, so a restart begins from a cleared schedule with the current
		// interval.
		stopEffect();
		
		schedule(this, timer_interval);
	}
	
	public void stopEffect()
	{		
		unschedule(this);
	}
	
	@Override
	public void update(float deltaTime) {
		refreshEffectLayer(this);
	};
}
