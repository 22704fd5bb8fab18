// Stand-in for the Google Play Billing Library's BillingClientStateListener, not the library
// itself (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
