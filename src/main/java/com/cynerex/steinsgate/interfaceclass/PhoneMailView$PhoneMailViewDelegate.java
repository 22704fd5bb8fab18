package com.cynerex.steinsgate.interfaceclass;

public interface PhoneMailView$PhoneMailViewDelegate
{
	public void mailAttach(PhoneMailView Sender);
	/**
	 * PhoneMailView passes the selected highlight index here, or -1 when nothing is selected.
	 */
	public void mailView(PhoneMailView Sender,int mailId);
}
