/*
 * Calls SteinsGateMain.restartActivity on the stored activity whenever the button is clicked,
 * ignoring which button and the dialog passed in.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

//对话框按钮的消息回调
class RetryDialogListener implements DialogInterface.OnClickListener
{
	final SteinsGateMain activity;
			
	RetryDialogListener(
			SteinsGateMain steinsGateMain) {
		activity = steinsGateMain;
	}

	@Override
    public void onClick(DialogInterface dialog, int which)
    {
    	SteinsGateMain.restartActivity(activity);
    }
}
