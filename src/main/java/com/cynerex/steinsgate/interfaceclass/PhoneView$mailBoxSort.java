package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Comparator;
import java.util.Hashtable;

class PhoneView$mailBoxSort implements Comparator
{
	final PhoneView phoneView;
	
	PhoneView$mailBoxSort(PhoneView phonevisw)
	{
		phoneView = phonevisw;
	}
	
	@Override
	public int compare(Object object, Object object2) {
		Hashtable mail1 = (Hashtable)object;
		Hashtable mail2 = (Hashtable)object2;
		String[] metaArray1 = (String[])mail1.get("MetaData");
		// Packs MMDD and HHMM into one sortable number, so 1225 and 905 give 12250905.
		long timestamp1 = GlobalMacro.ObjectToInt(metaArray1[2])*10000 + GlobalMacro.ObjectToInt(metaArray1[3]);
		String[] metaArray2 = (String[])mail2.get("MetaData");
		long timestamp2 = GlobalMacro.ObjectToInt(metaArray2[2])*10000 + GlobalMacro.ObjectToInt(metaArray2[3]);
		// Newer mail sorts first.
		if(timestamp1 > timestamp2)
		{
			return -1;
		}else if (timestamp1 < timestamp2) {
			return 1;
		}else {
			// With equal timestamps, the lower ID sorts first.
			if(GlobalMacro.ObjectToInt(metaArray1[0]) > GlobalMacro.ObjectToInt(metaArray2[0]))
			{
				return 1;
			}
			return -1;
		}
	}

	
}
