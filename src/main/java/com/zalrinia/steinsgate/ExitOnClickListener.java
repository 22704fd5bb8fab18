/*
 * Dialog button handler that finishes whichever activity GameRenderer currently holds; the
 * constructor argument is ignored.
 */
package com.zalrinia.steinsgate;

import android.content.DialogInterface;

import org.kd.base.GameRenderer;

class ExitOnClickListener implements DialogInterface.OnClickListener{


    ExitOnClickListener(SteinsGateMain activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameRenderer.activity.finish();
    }
}
