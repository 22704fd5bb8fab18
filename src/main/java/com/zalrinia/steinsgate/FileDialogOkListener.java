/*
 * OK button for FileDialogActivity: returns the path currently shown in titleView as the
 * RESULT_PATH extra with RESULT_OK, then finishes.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * ファイルダイアログのOKを押した時に、選択されたファイルパスをintentの結果に登録して終了
 */
final class FileDialogOkListener implements View.OnClickListener {
    final FileDialogActivity activity;
    FileDialogOkListener(FileDialogActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_PATH", this.activity.titleView.getText().toString());
        // The result is set before finish() so that it reaches the activity that started this
        // dialog.
        this.activity.setResult(Activity.RESULT_OK,intent);
        this.activity.finish();
    }
}
