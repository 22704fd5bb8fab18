/*
 * From a broadcast, asks the expansion downloader to start ExtensionDownloaderService if needed,
 * passing the PendingIntent from the EPI extra.
 */
package com.zalrinia.steinsgate;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExtensionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderService.startDownloadServiceIfRequired(context, (PendingIntent) intent.getParcelableExtra("EPI"),
                    ExtensionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the trace is printed and the broadcast is dropped.
            e.printStackTrace();
        }
    }

}
