/*
 * Holds an activity and looks up, by reflection, a public startIntentSender method on its class
 * that takes an IntentSender, an Intent and three ints. The lookup result is not kept, and a
 * missing method or a security refusal is ignored.
 */
package com.cynerex.steinsgate.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

public abstract class IntentSenderLauncher {
    private static final Class[] SENDER_PARAM_TYPES = { IntentSender.class, Intent.class,
                                                    int.class, int.class, int.class };
    private final Activity mActivity;      
    private Object[] mSenderArgs = new Object[5];
    
    public IntentSenderLauncher(Activity activity, Handler handler) {
        mActivity = activity;
        
        try{
            mActivity.getClass().getMethod("startIntentSender", SENDER_PARAM_TYPES);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
    }
}
