package com.cynerex.steinsgate.gameclass;

import android.util.Log;

public final class ResponseLogger
    implements a.c.a.c.a_2
{

    public static final ResponseLogger instance = new ResponseLogger();

    /**
     * Logs the response, which must be a String, and always returns 0.
     */
    @Override
    public final Object a(Object obj)
    {
        Log.i("response", (new StringBuilder()).append("response^^^^^^^^^^^^^^^^").append((String)obj).toString());
        return 0;
    }

    private ResponseLogger()
    {
    }

}
