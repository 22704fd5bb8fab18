/*
 * Static helper that turns an int flag into a boolean: zero gives false, and any other value,
 * negatives included, gives true.
 */
package com.cynerex.steinsgate.interfaceclass;

//-------------------------- 인터페이스 관련 전역변수 클래스 -------------------------------------------------------------------

public class InterfaceGlobal 
{
	static public boolean convertIntToBoolean(int nt)
	{
		boolean bt;
		if(nt == 0)
			bt = false;
		else
			bt = true;
		return bt;
	}

}
