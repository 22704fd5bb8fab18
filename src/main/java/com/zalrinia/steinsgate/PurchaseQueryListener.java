package com.zalrinia.steinsgate;

import android.util.Log;

import app.script.ScriptHelper;

import java.util.List;

/**
 * 問い合わせ結果の先頭要素で購入フローを開始するリスナ
 */
class PurchaseQueryListener implements com.android.billingclient.api.x {
    final EsqPurchase activity;
    PurchaseQueryListener(EsqPurchase purchase) {
        activity = purchase;
    }
    /**
     * The billing result is only logged. The flow starts from the first entry of detailsList, so
     * that list must not be empty.
     */
    @Override
    public void b(com.android.billingclient.api.n billingResult, List detailsList) {
        Log.i("debug", ScriptHelper.startBuilder("BillingResult = ").append(billingResult.toString()).toString());
        com.android.billingclient.api.u productDetails = (com.android.billingclient.api.u) detailsList.get(0);

        com.android.billingclient.api.h paramsBuilder = com.android.billingclient.api.l.a();
        paramsBuilder.b(productDetails);
        com.android.billingclient.api.l flowParams = paramsBuilder.a();
        this.activity.billingClient.c(this.activity.activityRef, flowParams);
    }
}
