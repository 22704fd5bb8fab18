// Stand-in for the Google Play Billing Library's PurchasesUpdatedListener, not the library
// itself (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases may be null. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
