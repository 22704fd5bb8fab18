/*
 * Dialog button handler that opens the stored Uri with an ACTION_VIEW intent started from the
 * EsqPurchase activity, letting the system choose the viewer.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * ダイアログのボタンでURIを開くリスナ
 */
class UriOpenListener implements DialogInterface.OnClickListener {


    final EsqPurchase purchase;
    final Uri uri;

    UriOpenListener(EsqPurchase purchase, Uri uri) {
        this.purchase = purchase;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.purchase.startActivity(intent);
    }
}
