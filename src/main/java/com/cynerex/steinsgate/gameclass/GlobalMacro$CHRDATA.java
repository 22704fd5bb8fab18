package com.cynerex.steinsgate.gameclass;

/**
 * Display state: visibility, alpha, center, face, priority, rotation, image name.
 */
public class GlobalMacro$CHRDATA
{
	public boolean bDisp;
	public int nAlpha;
	public int nCenterX;
	public int nCenterY;
	public int nFace;
	public int nPri;
	public int nRotZ;
	public String strImage;
}
