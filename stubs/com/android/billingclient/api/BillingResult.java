// Stand-in for the Google Play Billing Library's BillingResult, not the library itself
// (no registry serves it). Only the members this project calls.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** 0 = OK, 1 = USER_CANCELED, 8 = ITEM_NOT_OWNED, as in the library. */
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode;
    }
}
