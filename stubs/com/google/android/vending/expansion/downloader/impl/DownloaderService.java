// Stand-in for the APK expansion downloader library's impl.DownloaderService, not the library
// itself (no registry serves it). Only the members this project calls.
//
// It downloads nothing: its licence check always refuses, so no download is started, and a
// started service stops at once.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    /** The files wait for a licence check, which here never passes. */
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // Reads the package as the library does; an unknown package throws NameNotFoundException.
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (!isLicensed()) {
            Log.w("DownloaderService", "licence check refused: nothing is downloaded");
        }
        return LVL_CHECK_REQUIRED;
    }

    /** The licence check: always refuses. */
    private static boolean isLicensed() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
