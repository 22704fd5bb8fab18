/*
 * Passes the end of a movie to the engine's myMovieFinishedCallback, skipping it once m_movPlayer
 * has been cleared.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

class MovieCompletionListener implements MediaPlayer.OnCompletionListener 
{
	final GameEventHandler handler;
	
	MovieCompletionListener(GameEventHandler ge)
	{
		this.handler = ge;
	}
	
	@Override
	public void onCompletion(MediaPlayer player) 
	{
		if(handler.outer.m_movPlayer == null)
			return;
		
		handler.outer.myMovieFinishedCallback();
	}
}
