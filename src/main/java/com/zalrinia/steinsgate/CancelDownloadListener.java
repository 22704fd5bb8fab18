package com.zalrinia.steinsgate;

import android.view.View;

/**
 * CancelDownloadボタンが押された時のリスナ
 */
class CancelDownloadListener implements View.OnClickListener {
    final SteinsGateMain main;

    CancelDownloadListener(SteinsGateMain main) {
        this.main = main;
    }

    /**
     * downloadTask is cancelled with interruption allowed before the activity is finished.
     */
    @Override
    public void onClick(View view) {
        // Cancel the running task, then close the activity
        this.main.downloadTask.cancel(true);
        this.main.finish();
    }
}
