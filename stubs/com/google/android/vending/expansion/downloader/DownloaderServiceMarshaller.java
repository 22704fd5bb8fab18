// Stand-in for the APK expansion downloader library's DownloaderServiceMarshaller, not the
// library itself (no registry serves it). Only the members this project calls.
//
// The stand-in downloader service never downloads, so the proxy's requests go nowhere.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
            }

            @Override
            public void requestContinueDownload() {
            }

            @Override
            public void setDownloadFlags(int flags) {
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
