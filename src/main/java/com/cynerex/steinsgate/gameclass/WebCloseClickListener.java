/*
 * Connects the web view's close button to the engine's removeWebView.
 */
package com.cynerex.steinsgate.gameclass;

import android.view.View;

class WebCloseClickListener implements View.OnClickListener {

	final GameEventHandler handler;
	
	WebCloseClickListener(GameEventHandler ge)
	{
		this.handler = ge;
	}
	
	@Override
	public void onClick(View v) 
	{
		handler.outer.removeWebView();
	}
	
}
