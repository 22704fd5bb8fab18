package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Hashtable;

/**
 * MetaData layout: [0] ID, [1] type, [2] date as MMDD, [3] time as HHMM, [4] attachment, [5+]
 * replies.
 */
public class PhoneMailView$MailData
{
	public static int getMailID(Hashtable mail)
	{
		return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[0]);
	}
	
	public static int getMailType(Hashtable mail)
	{
		return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[1]);
	}
	
	public static String getMailDate(Hashtable mail)
	{
		int dateInt = GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[2]);
		// For example, 1225 becomes "12/25".
		int month = dateInt/100;
		int day = dateInt%100;
		return String.format("%d/%d", month,day);
	}
	
	public static String getMailSubject(Hashtable mail)
	{
		return GlobalMacro.toStringAny(mail.get("Subject"));
	}
	
	public static String getMailFromTo(Hashtable mail)
	{
		return GlobalMacro.toStringAny(mail.get("FromTo"));
	}
	
	public static int getMailAttach(Hashtable mail)
	{
		return GlobalMacro.ObjectToInt(((String[])mail.get("MetaData"))[4]);
	}
	
	public static int getMailReply(Hashtable mail,int index)
	{
		int reply = 999;
		String[] metaArray = (String[])mail.get("MetaData");
		// A reply index past the end of MetaData yields 999.
		if(5+index < metaArray.length)
		{
			reply = GlobalMacro.ObjectToInt(metaArray[5+index]);
		}
		return reply;
	}
	
	public static String getMailContent(Hashtable mail)
	{
		return GlobalMacro.toStringAny(mail.get("Content"));
	}
	
	public static String getMailDateTime(Hashtable mail)
	{
		String[] metaArray = (String[])mail.get("MetaData");
		int dateInt = GlobalMacro.ObjectToInt(metaArray[2]);
		int timeInt = GlobalMacro.ObjectToInt(metaArray[3]);
		int month = dateInt/100;
		int day = dateInt%100;
		int hour = timeInt/100;
		int min = timeInt%100;
		// Minutes are zero-padded, so 1225 and 905 become "12/25 9:05".
		return String.format("%d/%d %d:%02d",month,day,hour,min);
	}
}
