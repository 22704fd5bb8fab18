/*
 * Switches EsqPurchase to its finished state. It sets completed, finds the purchase button again,
 * enables it with the label "O K" and the activity as its click handler, shows the restart message
 * and hides the progress bar. It touches views, so it has to run on the UI thread.
 */
package com.zalrinia.steinsgate;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 購入完了後の画面に切り替える
 */
class ViewInitRunnable implements Runnable {

    final EsqPurchase activity;

    ViewInitRunnable(EsqPurchase p) {
        this.activity = p;
    }
    @Override
    public void run() {
        this.activity.completed = true;
        // Buttonの設定
        this.activity.purchaseButton = (Button) this.activity.findViewById(R.id.btnPurchase);
        this.activity.purchaseButton.setEnabled(true);
        this.activity.purchaseButton.setOnClickListener(this.activity);
        this.activity.purchaseButton.setText("  O K  ");
        // TextView の設定
        this.activity.statusText = (TextView) this.activity.findViewById(R.id.TextView01);
        this.activity.statusText.setText(
                "アプリを再起動します。\n再起動後、QUICK LOADから\nすぐに続きができます。\n\n");
        // プログレスバーを非表示にする
        this.activity.progressBar = (ProgressBar) this.activity.findViewById(R.id.progressBar1);
        // INVISIBLE keeps the bar's layout space, so the other views do not shift.
        this.activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
