package com.cynerex.steinsgate.gameclass;

import android.media.MediaPlayer;

class GameEngine$audioPlayerDecodeErrorDidOccur implements MediaPlayer.OnErrorListener
{
	final GameEngine outer;
	
	GameEngine$audioPlayerDecodeErrorDidOccur(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning false makes MediaPlayer also call the completion listener.
		return false;
	}
}
