/*
 * Handles connection events from the billing client for one EsqPurchase. A disconnect is reported
 * back as a connection failure with no argument. A finished setup does nothing while the purchase
 * is finishing. Otherwise a "restore" request starts a purchase check, and a "test" request has
 * its product id rewritten to "steins_chapter_all".
 */
package com.zalrinia.steinsgate;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class PurchaseBillingListener implements BillingClientStateListener {


    final EsqPurchase purchase;

    PurchaseBillingListener(EsqPurchase purchase) {
        this.purchase = purchase;
    }


    @Override
    public void onBillingServiceDisconnected() {
        Log.i("debug", "EsqPurchase.onBillingServiceDisconnected()");
        purchase.connectionFail(null);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.i("debug", "EsqPurchase.onBillingSetupFinished()");

        if (purchase.finishing) {
            return;
        }

        if ((purchase.requestProductId.equals("restore"))) {
            EsqPurchase.checkPurchase(purchase);
        }

        if ((purchase.requestProductId.equals("test"))) {
            purchase.requestProductId = "steins_chapter_all";
        }
    }
}
