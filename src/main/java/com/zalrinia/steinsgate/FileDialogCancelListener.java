/*
 * Cancel button for FileDialogActivity. It records RESULT_CANCELED with an empty intent, so the
 * caller gets no RESULT_PATH extra, then finishes the activity.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FileDialogCancelListener implements View.OnClickListener {
    final  FileDialogActivity activity;
    FileDialogCancelListener(FileDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        this.activity.setResult(Activity.RESULT_CANCELED, intent);
        this.activity.finish();
    }
}
