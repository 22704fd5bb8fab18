/*
 * Dialog button handler for FileDialogActivity that performs no action when any of its buttons is
 * clicked.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

final class FileDialogNoopListener implements DialogInterface.OnClickListener {
    FileDialogNoopListener(FileDialogActivity activity) {
        // 何もしない
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 何もしない
    }
}
