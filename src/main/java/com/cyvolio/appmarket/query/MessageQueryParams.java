/*
 * Holds the inputs for a message poll: the client identity, filled by the constructor, and
 * lastMessageId, which stays 0 until the caller sets it.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class MessageQueryParams
{

    public MessageQueryParams()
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
    public int lastMessageId;
}
