/*
 * Termination-button handler for dialogs: every click finishes the activity held in the static
 * GameRenderer.activity field, ignoring the dialog and the button index.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

import org.kd.base.GameRenderer;

/**
 * 終了ボタンのリスナー。アプリを終了させる。
 */
final class ExitAppListener implements DialogInterface.OnClickListener {
    ExitAppListener(SteinsGateMain main) {
        // owner 使ってないけれど。
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GameRenderer.activity.finish();
    }
}
