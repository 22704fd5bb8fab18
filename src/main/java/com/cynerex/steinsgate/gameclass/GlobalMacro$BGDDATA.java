package com.cynerex.steinsgate.gameclass;

/**
 * Plain public fields; each starts at false, zero or null.
 */
public class GlobalMacro$BGDDATA
{
	public boolean bDisp;
	public int nAlpha;
	public int nPri;
	public int sourceH;
	public int sourceRotZ;
	public int sourceW;
	public int sourceX;
	public int sourceY;
	public String strImage;
}
