/*
 * Scroll layer given a fixed 256 by 267 frame at the origin, touch turned off, and a stored mode
 * number by initWithMode.
 */
package com.cynerex.steinsgate.interfaceclass;

import org.kd.layers.ScrollLayer;
import org.kd.types.Rect2;

public class PhoneContentView extends ScrollLayer {
	public int m_nMode;
	
	public Object initWithMode(int mode){
		Rect2 rect = Rect2.make((float)(int)( 0.0f ), (float)(int)( 0.0f ), (float)(int)( (float)(256) ), (float)(int)( (float)(267) ));		
		setFrame(rect);
		setIsTouchEnabled(false);
		m_nMode = mode;		
		return this;
	}
}
