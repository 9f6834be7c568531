package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage, which can't be had here: only the members
 * MainActivity uses for the WeChat invite.
 */
public class WXMediaMessage {
    public String title;
    public String description;

    /**
     * The argument is ignored here, while the SDK keeps it as the message's media object.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
    }
}
