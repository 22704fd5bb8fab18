/*
 * Dialog button handler that relaunches the stored activity with its own intent and then finishes
 * the old instance.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

class RestartOnClickListener implements DialogInterface.OnClickListener{

    final SteinsGateMain activity;

    RestartOnClickListener(SteinsGateMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SteinsGateMain.restartActivity(activity);
    }
}
