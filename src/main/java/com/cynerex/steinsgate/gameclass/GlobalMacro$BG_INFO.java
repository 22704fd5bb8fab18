package com.cynerex.steinsgate.gameclass;

import app.texture.Texture;

import org.kd.layers.AnimatedImageView;

/**
 * Pairs an AnimatedImageView with its mask Texture; both start null.
 */
public class GlobalMacro$BG_INFO
{
	public Texture mask;
	public AnimatedImageView vwBGImage;
}
