package com.cynerex.steinsgate.gameclass;

public final class ResultCodeParser
    implements a.c.a.c.a_2
{

    public static final ResultCodeParser instance = new ResultCodeParser();

    /**
     * Maps the response prefix to a code: success 0, daylimit 1, fulllimit 2, unbuyin 3, anything
     * else 4. A null response throws.
     */
    @Override
    public final Object a(Object obj)
    {
        String response = (String) obj;
        return response.startsWith("success") ? 0 : response.startsWith("daylimit") ? 1 : response.startsWith("fulllimit") ? 2 : response.startsWith("unbuyin") ? 3 : 4;
    }

    private ResultCodeParser()
    {
    }

}
