/*
 * Only logs when a MediaPlayer finishes preparing; it neither starts playback nor changes the
 * engine.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;
import android.util.Log;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener
{
	final GameEngine outer;
	
	MediaPreparedListener(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		Log.i("test","onPrepared");
	}
}
