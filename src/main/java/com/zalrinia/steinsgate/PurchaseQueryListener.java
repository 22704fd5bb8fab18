/*
 * Starts the purchase flow once product details arrive. The first SkuDetails in the response is
 * wrapped in BillingFlowParams and launched on EsqPurchase's activityRef through its
 * billingClient.
 */
package com.zalrinia.steinsgate;

import android.util.Log;

import app.script.ScriptHelper;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * 問い合わせ結果の先頭要素で購入フローを開始するリスナ
 */
class PurchaseQueryListener implements SkuDetailsResponseListener {
    final EsqPurchase activity;
    PurchaseQueryListener(EsqPurchase purchase) {
        activity = purchase;
    }
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List detailsList) {
        // The billing result is only logged. The flow is launched whatever it reports, and any
        // further details entries are ignored.
        Log.i("debug", ScriptHelper.startBuilder("BillingResult = ").append(billingResult.toString()).toString());
        SkuDetails productDetails = (SkuDetails) detailsList.get(0);

        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
        paramsBuilder.setSkuDetails(productDetails);
        BillingFlowParams flowParams = paramsBuilder.build();
        this.activity.billingClient.launchBillingFlow(this.activity.activityRef, flowParams);
    }
}
