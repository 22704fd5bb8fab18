/*
 * Logs MediaPlayer error codes. Returning false marks the error as unhandled, so the player then
 * calls its completion listener.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;
import android.util.Log;

class MediaErrorLogListener implements MediaPlayer.OnErrorListener
{
	final GameEngine outer;
	
	MediaErrorLogListener(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Log.i("test","onError="+what);	
		return false;
	}
}
