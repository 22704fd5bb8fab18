package com.zalrinia.steinsgate;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service that ExtensionAlarmReceiver and
 * ExtensionDownloaderActivity name. The stand-in DownloaderService it extends downloads nothing.
 */
public class ExtensionDownloaderService extends DownloaderService {
}
