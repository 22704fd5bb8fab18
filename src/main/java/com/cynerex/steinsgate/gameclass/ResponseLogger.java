/*
 * Stateless singleton callback that writes each result, cast to a String, to the Android log under
 * the tag "response" and always returns 0.
 */
package com.cynerex.steinsgate.gameclass;

import android.util.Log;

import base.async.task.callback.ResultCallback;

public final class ResponseLogger
    implements ResultCallback
{

    public static final ResponseLogger instance = new ResponseLogger();

    @Override
    public final Object onResult(Object obj)
    {
        Log.i("response", (new StringBuilder()).append("response^^^^^^^^^^^^^^^^").append((String)obj).toString());
        return 0;
    }

    private ResponseLogger()
    {
    }

}
