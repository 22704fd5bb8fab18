package com.cynerex.steinsgate.gameclass;

/**
 * Slot fields start at defaults; pImageData holds boxed Byte objects.
 */
public class GlobalMacro$SAVEDATA
{
	public int chapter;
	public int day;
	public int hour;
	public boolean isNewSlot;
	public int minute;
	public int month;
	public int no;
	public Byte[] pImageData;
	public GlobalMacro$DATE saveDate;
	public int second;
	public String strTitle;
	public int year;
}
