// Stand-in for the APK expansion downloader library's IDownloaderClient, not the library itself
// (no registry serves it). Only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
