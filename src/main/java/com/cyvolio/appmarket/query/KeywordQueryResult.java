package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class KeywordQueryResult
{

    public KeywordQueryResult()
    {
        // Starts as an empty list, so callers can iterate a result that was never filled.
        appInfos = new ArrayList();
    }

    public int rtn;
    public int count;
    public String keyword;
    public List appInfos;
}
