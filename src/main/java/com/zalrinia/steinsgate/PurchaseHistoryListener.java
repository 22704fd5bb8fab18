/*
 * Checks the purchases returned by a Play Billing query and turns them into the EsqPurchase
 * activity's result. The purchase is acknowledged only when response code 0 comes with at least
 * one purchase whose first product matches chapterProductId and whose state is PURCHASED.
 * AcknowledgeResultListener then sets RESULT_OK and closes the activity. A non-OK code, an empty
 * list, a PENDING state or a different product sets RESULT_FIRST_USER and closes at once.
 */
package com.zalrinia.steinsgate;

import android.app.Activity;
import android.util.Log;

import app.script.ScriptHelper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * 過去の購入状態を確認するリスナ
 */
class PurchaseHistoryListener implements PurchasesResponseListener {
    final EsqPurchase purchaseActivity;
    PurchaseHistoryListener(EsqPurchase purchase) {
        this.purchaseActivity = purchase;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List l) {
        Log.i("Purchase", ScriptHelper.startBuilder("onPurchaseHistoryResponse() 購入確認　 list数").append(l.size()).toString());

        int responseCode = result.getResponseCode();
        if (responseCode != 0) {
            Log.i("Purchase", "billingResult is not OK.");
            // RESULT_FIRST_USER serves as the "not purchased" result for every failed check in
            // this method, as opposed to RESULT_OK.
            this.purchaseActivity.setResult(Activity.RESULT_FIRST_USER, this.purchaseActivity.getIntent());
            this.purchaseActivity.closeActivity();
            return;
        }
        Log.i("Purchase", "BIllingResponseCode.OK");
        // PurchaseStateが購入済みであるか検査
        if (!(l.size() > 0)) {
            // 過去にPurchaseが一件もなかった
            Log.i("Purchase", "Purchase was not existed in past.");
            this.purchaseActivity.setResult(Activity.RESULT_FIRST_USER, this.purchaseActivity.getIntent());
            this.purchaseActivity.closeActivity();
            return;
        }
        try {
            // declare Purchase
            final Purchase purchase = (Purchase) l.get(0);
            final List skuList = purchase.getProducts();
            final String originalJson = purchase.getOriginalJson();
            // Product ID Validation
            String sku  = (String) skuList.get(0);
            if (sku.equals(purchaseActivity.chapterProductId)) {
                switch (purchase.getPurchaseState()) {
                    // The token is acknowledged before any result is set; RESULT_OK and closing
                    // happen only once AcknowledgeResultListener receives response code 0.
                    case (1):  // PURCHASED
                        Log.i("Purchase", "Confirm PurchaseState.PURCHASED" + originalJson);
                        final BillingClient billingClient = this.purchaseActivity.billingClient;
                        final AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(purchase.getPurchaseToken());
                        billingClient.acknowledgePurchase(builder.build(), new AcknowledgeResultListener(this));
                        break;
                    case (2):  // PENDING
                        Log.i("Purchase", "PurchaseState is PENDING.");
                        this.purchaseActivity.setResult(Activity.RESULT_FIRST_USER, this.purchaseActivity.getIntent());
                        // Activityを閉じる
                        this.purchaseActivity.closeActivity();
                        break;
                    // An unspecified or unknown state is only logged: no result is set and the
                    // activity stays open.
                    case (0):
                    default:
                        Log.e("Purchase", "Unexpected PurchaseState is sent.");
                }
            } else {
                Log.e("Purchase", "Equals = false : OriginalJson = " + originalJson);
                // 決済時の情報が正しくない
                this.purchaseActivity.setResult(Activity.RESULT_FIRST_USER, this.purchaseActivity.getIntent());
                this.purchaseActivity.closeActivity();
            }
        } catch (NullPointerException ex) {
            Log.e("Purchase", ex.toString(), ex);
        }
    }

}
