/*
 * Holds the inputs for one keyword app query. The constructor fills the client identity fields and
 * a default page size of 20. The caller must set keyword, category, offset and the file flags
 * before KeywordQuery2 builds its URL.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class KeywordQueryAppParams
{

    public KeywordQueryAppParams()
    {
        from = "mobile";
        version = CommonUtil.getVersion();
        peerId = CommonUtil.getPeerId();
        channelId = CommonUtil.getChannelId();
        listCount = 20;
    }

    public String from;
    public String version;
    public String peerId;
    public String channelId;
    public int fileType;
    public int zipInfo;
    public int patchInfo;
    public String keyword;
    public String category;
    public int listOffset;
    public int listCount;
}
