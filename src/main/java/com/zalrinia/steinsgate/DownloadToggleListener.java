/*
 * Pause/resume button handler for ExtensionDownloaderActivity. It reads the activity's paused
 * flag, asks downloaderClient to continue or to pause to match, then passes the inverted flag to
 * updatePauseButton.
 */
package com.zalrinia.steinsgate;

import android.view.View;

final class DownloadToggleListener implements View.OnClickListener {
    final  ExtensionDownloaderActivity activity;
    DownloadToggleListener(ExtensionDownloaderActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        if (this.activity.paused) {
            this.activity.downloaderClient.requestContinueDownload();
        } else {
            this.activity.downloaderClient.requestPauseDownload();
        }
        ExtensionDownloaderActivity.updatePauseButton(this.activity, !this.activity.paused);
    }
}
