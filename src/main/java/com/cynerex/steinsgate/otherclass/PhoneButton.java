/*
 * A left-aligned titled button that forwards each click to a delegate together with its own tag.
 * Its label fills the button, with font size 11 when the language index is 1 and 14 otherwise.
 */
package com.cynerex.steinsgate.otherclass;

import android.app.Activity;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.base.GameRenderer;
import org.kd.layers.TitledButton;
import org.kd.layers.TextAlignment;
import org.kd.layers.ViewState;
import org.kd.types.Color2;
import org.kd.types.Rect2;

public class PhoneButton extends TitledButton
{
	public Object userInfo;
	public PhoneButtonDelegate delegate;

	public interface PhoneButtonDelegate 
	{
		public void phoneButton(PhoneButton sender, int tag);
	}
	
	public void initWithFrame(Rect2 rect)
	{
		setFrame(rect);		
		setColor(Color2.DEFAULT_COLOR);
		
		Activity activity = GameRenderer.activity;
		if ( 1 == GlobalMacro.getLangIndex() )
		{
			titleLabel.setFont("DroidSans", (int) (float) 11);
		}
		else
		{
			titleLabel.setFont("DroidSans", (int) (float) 14);
		}
		titleLabel.setAlignment(TextAlignment.LEFT);
		
		titleLabel.setFrame((float)0, (float)0, (float)rect.size.width, (float)rect.size.height);
		
		normalColor = Color2.NORMAL_COLOR;
		selectedColor = Color2.SELECTED_COLOR;
		
		// The handler is named by string, so this must stay in step with the btnClick method name.
		addTarget(this, "btnClick");
	}

	public void btnClick(Object sender)
	{
		PhoneButton btn = (PhoneButton) sender;
		// delegate must be set before any click, since it is called without a null check.
		delegate.phoneButton(btn, btn.getTag());
	}
	
	public void setButtonTitle(String title, ViewState state)
	{
		setTitle(title, state);
		// The selected title always gets a ▶ prefix; if state is Selected, this line overwrites
		// the title just set.
		setTitle("▶" + title, ViewState.Selected);
	}
	
	public void btnClick2(PhoneButton btn) 
	{
	}
}
