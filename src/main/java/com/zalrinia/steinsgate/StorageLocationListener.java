/*
 * Turns the storage radio choice into the static StoragePaths.rootPath that ObbExtractTask
 * extracts into, then adds the download view to the stored layout.
 */
package com.zalrinia.steinsgate;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.paths.StoragePaths;

/**
 * ラジオボタンのリスナー。選択された項目に応じて、拡張ファイルの展開先を変化させる。
 */
class StorageLocationListener implements RadioGroup.OnCheckedChangeListener{
    final SteinsGateMain main;
    final LinearLayout layout;

    StorageLocationListener(SteinsGateMain main, LinearLayout layout) {
        this.main = main;
        this.layout=  layout;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Both paths end with "/". An unrecognised id leaves rootPath unchanged, but the download
        // view is still added.
        if (i == R.id.Defrost_intent) {
            // 内部ストレージを展開先にする
            StoragePaths.rootPath = this.main.getFilesDir().getAbsolutePath() + "/";
        } else if (i == R.id.Defrost_external) {
            // 外部ストレージを展開先にする
            StoragePaths.rootPath = this.main.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
        this.main.addDownloadView(layout);
    }
}
