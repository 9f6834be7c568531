package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, which can't be had here. The API it makes answers
 * as on a phone without WeChat: registering and sending both fail (return false).
 */
public class WXAPIFactory {
    /**
     * Context and appId are ignored here, while the SDK's API keeps them for later calls.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
