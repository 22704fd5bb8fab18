package org.kd.types;

/**
 * An RGB colour, each channel 0..255. A channel of -1 means "no colour": views do not fill
 * their background and enableDrawCanvas does not count them as opaque.
 */
public class Color2 {

	public final int r, g, b;

	public Color2(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	// no colour
	public static final Color2 NONE = new Color2(-1, -1, -1);
	public static final Color2 TRANSPARENT = new Color2(-1, -1, -1);
	public static final Color2 CLEAR = new Color2(-1, -1, -1);
	public static final Color2 clear = new Color2(-1, -1, -1);
	public static final Color2 background = new Color2(-1, -1, -1);

	// view and button backgrounds: no fill, the views draw their images over the scene
	public static final Color2 BACKGROUND = new Color2(-1, -1, -1);
	public static final Color2 DISMISSED = new Color2(-1, -1, -1);
	public static final Color2 VIEW_BASE = new Color2(-1, -1, -1);
	public static final Color2 VIEW_FILL = new Color2(-1, -1, -1);
	public static final Color2 dateBackground = new Color2(-1, -1, -1);
	public static final Color2 DEFAULT_COLOR = new Color2(-1, -1, -1);
	public static final Color2 buttonTint = new Color2(-1, -1, -1);
	public static final Color2 buttonInitial = new Color2(-1, -1, -1);
	public static final Color2 buttonReset = new Color2(-1, -1, -1);

	// plain colours
	public static final Color2 WHITE = new Color2(255, 255, 255);
	public static final Color2 white = new Color2(255, 255, 255);
	public static final Color2 BLACK = new Color2(0, 0, 0);
	public static final Color2 black = new Color2(0, 0, 0);
	public static final Color2 gray = new Color2(128, 128, 128);
	public static final Color2 YELLOW = new Color2(255, 255, 0);

	// text: light on the dark windows and cells, dark on the phone screen
	public static final Color2 foreground = new Color2(255, 255, 255);
	public static final Color2 TEXT = new Color2(255, 255, 255);
	public static final Color2 textColor = new Color2(255, 255, 255);
	public static final Color2 LABEL_TEXT = new Color2(255, 255, 255);
	public static final Color2 MESSAGE_TEXT = new Color2(255, 255, 255);
	public static final Color2 PHONE_TEXT = new Color2(0, 0, 0);
	public static final Color2 defaultColor = new Color2(0, 0, 0);
	public static final Color2 PRIMARY = new Color2(255, 255, 255);
	public static final Color2 SECONDARY = new Color2(200, 200, 200);
	public static final Color2 TERTIARY = new Color2(160, 160, 160);
	public static final Color2 NORMAL_COLOR = new Color2(0, 0, 0);
	public static final Color2 SELECTED_COLOR = new Color2(255, 255, 255);

	// text shadows
	public static final Color2 SHADOW = new Color2(0, 0, 0);
	public static final Color2 TEXT_SHADOW = new Color2(0, 0, 0);
	public static final Color2 labelShadow = new Color2(0, 0, 0);
}
