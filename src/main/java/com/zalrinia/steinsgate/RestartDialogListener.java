/*
 * Button handler for the restart dialog that ObbDownloadTask shows after extraction; clicking it
 * calls the activity's startMainActivity.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final ExtensionDownloaderActivity activity;
    RestartDialogListener(ExtensionDownloaderActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startMainActivity();
    }
}
