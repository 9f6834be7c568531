package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent, which can't be had here: only the members MainActivity calls
 * for the QQ invite. Sharing answers as on a phone without QQ: the listener gets onError.
 */
public class Tencent {
    /**
     * Both arguments are ignored and each call builds a new object, while the SDK keeps the app
     * id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError());
    }
}
