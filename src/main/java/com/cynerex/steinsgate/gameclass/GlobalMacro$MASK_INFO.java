package com.cynerex.steinsgate.gameclass;

import org.kd.layers.KDView;

/**
 * Holds a KDView with its alpha, color, priority, position and size.
 */
public class GlobalMacro$MASK_INFO
{
	public int nAlpha;
	public int nAlphaOfs;
	public int nColor;
	public int nPRI;
	public int nPosX;
	public int nPosY;
	public int nSizeX;
	public int nSizeY;
	public KDView vwMask;
}
