// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller, not the
// library itself (no registry serves it). Only the members this project calls.
//
// The stand-in downloader service never downloads (its licence check always refuses), so the
// stub binds to nothing and its client is never called.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {

    public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                // No download runs, so there is no service to bind.
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
