package com.cynerex.steinsgate.gameclass;

/**
 * Black flag, float alpha and priority; all start at defaults.
 */
public class GlobalMacro$FADATA
{
	public boolean bBlack;
	public float fAplha;
	public int nPri;
}
