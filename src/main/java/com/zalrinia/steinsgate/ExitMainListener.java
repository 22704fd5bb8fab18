/*
 * Ends the app from a dialog button by finishing the activity stored in GameRenderer.activity; the
 * clicked button index is ignored.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

import org.kd.base.GameRenderer;

/**
 * ダイアログのボタンでアプリを終了させるリスナ
 */
final class ExitMainListener implements DialogInterface.OnClickListener {
    ExitMainListener(SteinsGateMain main) {
        // owner 使ってないけれど。
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GameRenderer.activity.finish();
    }
}
