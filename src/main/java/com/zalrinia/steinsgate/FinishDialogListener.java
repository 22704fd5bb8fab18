/*
 * Dialog button handler that closes the EsqPurchase activity through its closeActivity method,
 * whichever button is pressed.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final EsqPurchase activity;
    FinishDialogListener(EsqPurchase purchase) {
        this.activity = purchase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {  // Activityを閉じる
        this.activity.closeActivity();
    }
}
