// Stand-in for the Google Play Billing Library's AcknowledgePurchaseResponseListener, not the
// library itself (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
