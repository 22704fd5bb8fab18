/*
 * Singleton callback that maps a reply string to a code by its prefix: "success" gives 0,
 * "daylimit" 1, "fulllimit" 2, "unbuyin" 3, and anything else 4.
 */
package com.cynerex.steinsgate.gameclass;

import base.async.task.callback.ResultCallback;

public final class ResultCodeParser
    implements ResultCallback
{

    public static final ResultCodeParser instance = new ResultCodeParser();

    @Override
    public final Object onResult(Object obj)
    {
        String response = (String) obj;
        return response.startsWith("success") ? 0 : response.startsWith("daylimit") ? 1 : response.startsWith("fulllimit") ? 2 : response.startsWith("unbuyin") ? 3 : 4;
    }

    private ResultCodeParser()
    {
    }

}
