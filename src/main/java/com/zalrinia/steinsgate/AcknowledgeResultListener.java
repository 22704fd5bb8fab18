/*
 * Completes the purchase-history path. After PurchaseHistoryListener requests an acknowledgement,
 * this callback sets RESULT_OK on that listener's EsqPurchase and closes it when the response code
 * is 0. Any other code is only logged, so the activity stays open.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * AcknowledgePurchase の結果を受け取るリスナ
 * AcknowledgePurchaseの処理が終わったら、Resultを返してActivityを閉じる
 */
class AcknowledgeResultListener implements AcknowledgePurchaseResponseListener {
    /**
     * The history listener that created this callback; its purchaseActivity is the activity that
     * receives the result.
     */
    final PurchaseHistoryListener owner;
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if(responseCode == 0) {
            Log.i("Purchase", "AcknowledgePurchase is Complete.");
            // 購入完了したという明示
            this.owner.purchaseActivity.setResult(Activity.RESULT_OK, this.owner.purchaseActivity.getIntent());
            this.owner.purchaseActivity.closeActivity();
        } else {
            // 想定外のケース
            Log.e("Purchase", "Unexpected BillingResponseCode is sent.");
        }
    }

    AcknowledgeResultListener(PurchaseHistoryListener listener) {
        this.owner = listener;
    }
}
