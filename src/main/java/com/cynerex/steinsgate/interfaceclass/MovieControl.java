/*
 * Transparent full-screen 800x480 drawable view that keeps a game engine, and whose initWithEngine
 * returns the view itself so creation and setup can be chained.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.types.Color2;
import org.kd.types.Point;

public class MovieControl extends UIViewDraw {
	public Point beginPT;
	public GameEngine m_pEngine;
	
	public Object initWithEngine(GameEngine pEngine)
	{
		setFrame(0.0F, 0.0F, 800.0F, 480.0F);
		setColor(Color2.clear);
		setTag(768);
		m_pEngine			= pEngine;
		return this;
	}
}
