/*
 * A titled button whose init sets the frame and writes the default color directly.
 */
package com.cynerex.steinsgate.otherclass;

import org.kd.layers.TitledButton;
import org.kd.types.Color2;
import org.kd.types.Rect2;

public class UICustomButton extends TitledButton
{
	public void initWithFrame(Rect2 rect)
	{
		setFrame(rect);		
		color_ = Color2.DEFAULT_COLOR;
	}
}
