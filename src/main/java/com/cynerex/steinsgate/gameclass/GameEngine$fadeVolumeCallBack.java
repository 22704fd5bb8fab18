package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

import app.paths.StoragePaths;

import java.util.HashMap;

/**
 * Ramps volume from start to target in ten equal steps, then sets the target exactly.
 */
class GameEngine$fadeVolumeCallBack implements Runnable
{
	final GameEngine outer;
	HashMap data;
	
	@Override
	public void run() 
	{
		MediaPlayer player = (MediaPlayer)data.get("player");
		
		final float fadeTime = GlobalMacro.ObjectToFloat(data.get("fadeTime"));
		final float volStart = GlobalMacro.ObjectToFloat(data.get("start"));
		final float volEnd = GlobalMacro.ObjectToFloat(data.get("target"));
		float curVol = volStart;

		// fade in ten equal steps
		float steps = (volEnd - volStart) / 10;

		if (fadeTime != 0)
		{
			for (int i = 0; i < 10; i++)
			{
				curVol += steps;
				
				synchronized(this)
				{
					player.setVolume(curVol,curVol);
				}
				
				try 
				{
					// Each step sleeps fadeTime/60/10 ms, so 600 gives 1 ms; zero jumps straight
					// to the target.
					Thread.sleep((long)((long)(fadeTime / 60.f / 10)));							
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				String lock = StoragePaths.rootPath;
			}
		}
		
		player.setVolume(volEnd,volEnd);
	}
	
	public GameEngine$fadeVolumeCallBack(GameEngine ge,HashMap d)
	{
		this.outer = ge;
		this.data = d;
	}
}
