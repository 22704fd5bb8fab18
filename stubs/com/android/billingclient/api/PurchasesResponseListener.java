// Stand-in for the Google Play Billing Library's PurchasesResponseListener, not the library
// itself (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
