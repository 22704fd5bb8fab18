package com.cynerex.steinsgate.gameclass;

/**
 * Fields are package-private, so only this package reads them.
 */
public class GlobalMacro$MUSICDATA
{
	int nPlayTime;
	String strMusic;
	String strName;
};
