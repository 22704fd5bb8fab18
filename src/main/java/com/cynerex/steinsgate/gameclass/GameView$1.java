package com.cynerex.steinsgate.gameclass;

import android.os.Handler;
import android.os.Message;

/**
 * Built with the default Handler constructor, so messages run on the creating thread's Looper.
 */
class GameView$1 extends Handler
{
	final GameView gameView;

	GameView$1(GameView paramGameView)
	{
		gameView = paramGameView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// 0: set auto mode, 2: enable the scroll log
		int what = msg.what;
		// Messages with other what values are ignored.
		if (what == 0) {
			gameView.setAutoMode(msg.obj);
		} else if (what != 1 && what == 2) {
			gameView.enableScrollLog();
		}
	}
}
