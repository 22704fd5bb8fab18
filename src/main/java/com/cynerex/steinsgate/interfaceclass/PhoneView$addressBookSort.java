package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Comparator;
import java.util.Hashtable;

class PhoneView$addressBookSort implements Comparator
{
	final PhoneView phoneView;
	
	PhoneView$addressBookSort(PhoneView phonevisw)
	{
		phoneView = phonevisw;
	}
	
	@Override
	public int compare(Object object, Object object2) {
		Hashtable addr1 = (Hashtable)object;
		Hashtable addr2 = (Hashtable)object2;
		String name1 = GlobalMacro.toStringAny(addr1.get("pronunciation"));
		String name2 = GlobalMacro.toStringAny(addr2.get("pronunciation"));
		// Orders contacts by their "pronunciation" string using String.compareTo, which compares
		// UTF-16 code units.
		return name1.compareTo(name2);
	}
	
	
}
