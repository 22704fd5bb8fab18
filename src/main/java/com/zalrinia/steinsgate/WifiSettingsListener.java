/*
 * Button handler that opens the system Wi-Fi settings screen from ExtensionDownloaderActivity via
 * the Settings.ACTION_WIFI_SETTINGS intent.
 */
package com.zalrinia.steinsgate;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class WifiSettingsListener implements View.OnClickListener {
    final  ExtensionDownloaderActivity activity;
    WifiSettingsListener(ExtensionDownloaderActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
