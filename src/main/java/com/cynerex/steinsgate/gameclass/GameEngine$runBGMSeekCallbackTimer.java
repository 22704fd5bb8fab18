package com.cynerex.steinsgate.gameclass;

import android.os.Message;

import java.util.TimerTask;

class GameEngine$runBGMSeekCallbackTimer extends TimerTask
{
	final GameEngine outer;
	GameEngine pEngine = null;
	
	public GameEngine$runBGMSeekCallbackTimer(GameEngine ge,GameEngine obj)
	{
		this.outer = ge;
		pEngine = obj;
	}
	
	@Override
	public void run() {
		// Posts message 100 so runBGMSeekCallback runs on the handler's thread, not the timer's.
		Message msg = new Message();
		msg.what = 100;
		outer.handler.sendMessage(msg);
	}
}
