/*
 * Builds a 4 by 3 phone keypad over a background image and turns presses into a dialled string
 * that is copied into engine variable 2250 on every press. initWithEngine sets the frame, stores
 * the engine and lays out the buttons. delegate must be set before any press, because dialClick
 * calls it on each one. When the string reaches four characters it is classified into variable
 * 3333, flag 2609 is set, and phoneDialPadDidInput is called.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.texture.Texture;
import app.texture.TextureCache;

import com.cynerex.steinsgate.gameclass.GameEngine;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.KDView;
import org.kd.layers.TitledButton;
import org.kd.layers.ViewState;
import org.kd.types.Rect2;

public class PhoneDialView extends KDView {

	public static final Rect2 RECT1 = Rect2.make(220f, 80f, 335f, 246f);
	public static final int KEY_BUTTON_WIDTH = 80;
	public static final int KEY_BUTTON_HEIGHT = 48;

	public String inputedString;
	public GameEngine m_pEngine;
	public PhoneDialPADDelegate delegate;

	public Object initWithEngine(GameEngine pEngine) {
		setFrame(RECT1);
		this.m_pEngine = pEngine;
		initLayout();
		return this;
	}

	public void initLayout() {
		AnimatedImageView bgView = new AnimatedImageView();
		bgView.initWithImage(Texture.load("bgPhoneDial"));
		bgView.setFrame(0, 0, 335, 246);
		addSubview(bgView);
		for (int i = 0; i < 12; i++) {
			// Buttons run left to right, then top to bottom, from x 53 and y 44: i = 7 gives row
			// 2, column 1, at (133, 140).
			int row = i / 3;
			int col = i % 3;
			Rect2 btnRect = Rect2.make(53 + col * KEY_BUTTON_WIDTH, 44 + row * KEY_BUTTON_HEIGHT,
					KEY_BUTTON_WIDTH, KEY_BUTTON_HEIGHT);
			TitledButton button = new TitledButton();
			button.setFrame(btnRect);

			// Pressed images are btnPhoneDial_01 through btnPhoneDial_12, in the same order as the
			// tags.
			String imageName = String.format("btnPhoneDial_%02d", i + 1);
			
			// 正常状态的按钮背景是透明的
			Bitmap bitmap = Bitmap.createBitmap(KEY_BUTTON_WIDTH, KEY_BUTTON_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas gl = new Canvas(bitmap);
			gl.drawColor(Color.TRANSPARENT);
			// The cache key is the decimal string of Color.TRANSPARENT, so all twelve normal
			// images use the same key.
			String normalImage = Integer.toString(Color.TRANSPARENT);
			button.setImage(TextureCache.getInstance().cacheBitmap(bitmap, normalImage), ViewState.Normal);
			button.setImage(Texture.load(imageName), ViewState.Selected);
			button.setTag(i);
			button.addTarget(this, "dialClick");
			addSubview(button);
			inputedString = "";
		}
	}

	public void dialClick(Object o) {
		TitledButton temp = (TitledButton) o;
		int tag = temp.getTag();
		
		m_pEngine.playEFF("SGSE158", 100, 2, false);
		// Tags 0 to 8 map to digits 1 to 9, tag 9 to '*', tag 10 to '0' and tag 11 to '#',
		// matching the keypad layout.
		if (tag < 9) {
			inputedString += (String.format("%d", tag+1));
		} else {
			if (tag == 10) {
				inputedString += "0";
			} else if (tag == 9) {
				inputedString += "*";
			} else if (tag == 11) {
				inputedString += "#";
			}
		}
		
		m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, inputedString);
		delegate.phoneDialPushButton(this);		

		// Runs only when the length is exactly 4: "#120" stores 0, "120#" stores 1, anything else
		// stores 2, and later presses that lengthen the string do not run it again.
		if (inputedString.length() == 4) {

			if ( inputedString.equals("#120") ) {
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 0);
			} else if ( inputedString.equals("120#") ) {
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 1);
			} else {
				m_pEngine.SET_VAR_INT_VALUE(3333, 0, 0, 2);
			}
			m_pEngine.SET_FLAG(2609, true);			
			delegate.phoneDialPadDidInput(this);			
		}
	}

	public interface PhoneDialPADDelegate {
	    public void phoneDialPadDidInput(PhoneDialView phoneDialPad);
	    public void phoneDialPushButton(PhoneDialView phoneDialPad);
	}
}
