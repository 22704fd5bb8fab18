/*
 * Starts a movie once it is prepared. Looping is turned on first when the engine's player has
 * repeatMode 1, set from the _repeat value.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

class MoviePreparedListener implements MediaPlayer.OnPreparedListener
{
	final GameEventHandler handler;
	
	MoviePreparedListener(GameEventHandler ge)
	{
		this.handler = ge;
	}
	
	@Override
	public void onPrepared(MediaPlayer player) 
	{
		if(handler.outer.m_movPlayer.repeatMode == 1) {
			player.setLooping(true);
		}

		player.start();
	}
}
