/*
 * An IntentSenderLauncher bound to an EsqPurchase and a Handler, adding no behaviour of its own.
 */
package com.zalrinia.steinsgate;

import android.os.Handler;

import com.cynerex.steinsgate.purchase.IntentSenderLauncher;

class EsqPurchaseHandler extends IntentSenderLauncher {
    public EsqPurchaseHandler(EsqPurchase purchase, Handler handler) {
        super(purchase, handler);
    }
}
