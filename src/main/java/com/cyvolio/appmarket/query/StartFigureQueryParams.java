/*
 * Holds the client identity fields for the start figure query, all of them filled by the
 * constructor.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class StartFigureQueryParams
{

    public StartFigureQueryParams()
    {
        from = "mobile";
        version = CommonUtil.getVersion();
        peerId = CommonUtil.getPeerId();
        channelId = CommonUtil.getChannelId();
    }

    public String from;
    public String version;
    public String peerId;
    public String channelId;
}
