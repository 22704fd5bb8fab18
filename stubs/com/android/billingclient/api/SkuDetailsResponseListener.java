// Stand-in for the Google Play Billing Library's SkuDetailsResponseListener, not the library
// itself (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList may be null. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
