/*
 * Result of a keyword query. The constructor creates an empty raw list, so keywords is not null on
 * a new instance.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class KeywordQueryResult
{

    public KeywordQueryResult()
    {
        keywords = new ArrayList();
    }

    public int returnCode;
    public int listCnt;
    public String keyword;
    public List keywords;
}
