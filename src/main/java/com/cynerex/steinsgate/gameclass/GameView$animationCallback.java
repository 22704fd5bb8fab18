package com.cynerex.steinsgate.gameclass;

import java.util.HashMap;

/**
 * Keeps the GameView and the animation info map it was built with.
 */
class GameView$animationCallback implements Runnable
{
	HashMap animationInfo;
	final GameView gameView;

	public GameView$animationCallback(GameView paramGameView, HashMap paramHashMap)
	{
		gameView = paramGameView;

		animationInfo = paramHashMap;
	}

	@Override
	public void run()
	{
	}

}
