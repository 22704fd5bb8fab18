package com.cynerex.steinsgate.gameclass;

/**
 * Day, month and week as ints; no range is checked here.
 */
public class GlobalMacro$DATE
{
	public int day;
	public int month;
	public int week;
}
