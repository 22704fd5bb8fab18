/*
 * Button handler that sets the downloader client's download flags to 1, requests that the download
 * continue, and hides the cellularApproval view.
 */
package com.zalrinia.steinsgate;

import android.view.View;

final class RetryDownloadListener implements View.OnClickListener {
    final  ExtensionDownloaderActivity activity;
    RetryDownloadListener(ExtensionDownloaderActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        this.activity.downloaderClient.setDownloadFlags(1);
        this.activity.downloaderClient.requestContinueDownload();
        this.activity.cellularApproval.setVisibility(View.GONE);
    }
}
