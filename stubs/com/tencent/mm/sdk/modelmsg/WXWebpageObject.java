package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject, which can't be had here: only the link
 * MainActivity sets for the WeChat invite.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
