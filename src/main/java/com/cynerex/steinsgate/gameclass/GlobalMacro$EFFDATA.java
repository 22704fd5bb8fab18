package com.cynerex.steinsgate.gameclass;

/**
 * Effect flag and type; they start as false and zero.
 */
public class GlobalMacro$EFFDATA
{
	public boolean bEffect;
	public int nEffectType;
}
