// Stand-in for the Google Play Billing Library's BillingClient, not the library itself
// (no registry serves it). Only the members this project calls.
//
// Nothing is ever bought through it. Setup finishes OK at once; the purchase query answers OK
// with an empty list; the SKU query answers with the details of each product asked for; a
// purchase flow ends in onPurchasesUpdated with USER_CANCELED and no purchase; an
// acknowledgement answers ITEM_NOT_OWNED. Like the real client, it posts every callback to the
// main thread. Only code among the tests may fill testOwnedSkus to make it answer "purchased".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /**
     * Products reported as owned. Nothing in the app or in stubs/ adds to it, so it stays
     * empty; only the tests' own code may fill it.
     */
    public static final List<String> testOwnedSkus = new ArrayList<String>();

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String TOKEN_PREFIX = "stand-in-token:";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(OK)));
    }

    /** Callbacks not yet delivered are dropped. */
    public void endConnection() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if ("inapp".equals(params.productType)) {
            for (String sku : ownedSkus()) {
                purchases.add(ownedPurchase(sku));
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String sku : params.skusList) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.skuType);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    /** The flow "opens" and ends with the user cancelling, unless the tests own the product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        if (sku != null && ownedSkus().contains(sku)) {
            final List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(ownedPurchase(sku));
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(OK), purchases));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        }
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.purchaseToken;
        boolean owned = token != null && token.startsWith(TOKEN_PREFIX)
                && ownedSkus().contains(token.substring(TOKEN_PREFIX.length()));
        final int code = owned ? OK : ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private static List<String> ownedSkus() {
        synchronized (testOwnedSkus) {
            return new ArrayList<String>(testOwnedSkus);
        }
    }

    private static Purchase ownedPurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("purchaseState", 0);
            json.put("purchaseToken", TOKEN_PREFIX + sku);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
