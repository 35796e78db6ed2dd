/*
 * Bundles the client identity values sent with server queries: the constructor fills from,
 * version, peer id and channel id, while extraInfo and extraCode keep Java defaults until the
 * caller sets them.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class CommonRequestParams
{

    public CommonRequestParams()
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
    public String extraInfo;
    public int extraCode;
}
