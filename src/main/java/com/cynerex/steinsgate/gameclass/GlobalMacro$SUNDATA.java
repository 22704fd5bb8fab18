package com.cynerex.steinsgate.gameclass;

/**
 * Five public int fields, each zero until set.
 */
public class GlobalMacro$SUNDATA
{
	public int l;
	public int v;
	public int x;
	public int y;
	public int z;
};
