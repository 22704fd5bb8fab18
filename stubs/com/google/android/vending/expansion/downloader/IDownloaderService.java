// Stand-in for the APK expansion downloader library's IDownloaderService, not the library
// itself (no registry serves it). Only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();

    /** 1 = FLAGS_DOWNLOAD_OVER_CELLULAR. */
    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
