/*
 * Receives the Play Billing acknowledgement result for an EsqPurchase. Only response code 0 (OK)
 * has any effect: the activity's result becomes RESULT_OK with its own intent, and then postUiTask
 * is called. Any other code is ignored without logging.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * AcknowledgePurchase の結果を受け取るリスナ
 * AcknowledgePurchaseの処理が終わったら、postUiTask を呼ぶ
 */
class AcknowledgeCompleteListener implements AcknowledgePurchaseResponseListener {

    final EsqPurchase activity;

    AcknowledgeCompleteListener(EsqPurchase p) {
        this.activity = p;
    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        if(responseCode == 0) {
            Log.i("Purchase", "AcknowledgePurchase is Complete.");
            Log.i("Purchase", "購入あり");
            this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());  // 購入完了したという明示
            this.activity.postUiTask();
        }
    }
}
