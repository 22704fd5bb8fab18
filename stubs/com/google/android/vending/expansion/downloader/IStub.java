// Stand-in for the APK expansion downloader library's IStub, not the library itself
// (no registry serves it). Only the members this project calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
