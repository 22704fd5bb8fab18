// Stand-in for the APK expansion downloader library's DownloadProgressInfo, not the library
// itself (no registry serves it). Only the members this project calls.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    /** Bytes per millisecond. */
    public float mCurrentSpeed;
}
