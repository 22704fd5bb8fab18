package com.cynerex.steinsgate.gameclass;

public class GlobalMacro$SRT_DATA
{
	public int nCurrLine;
	public String strScriptName;

	public GlobalMacro$SRT_DATA(String strScriptName, int nCurrLine)
	{
		this.strScriptName = strScriptName;
		this.nCurrLine = nCurrLine;
	}

	/**
	 * Overwrites both fields, so one instance can be reused for another script position.
	 */
	public void initSRT_DATA(String strScriptName, int nCurrLine)
	{
		this.strScriptName = strScriptName;
		this.nCurrLine = nCurrLine;
	}
}
