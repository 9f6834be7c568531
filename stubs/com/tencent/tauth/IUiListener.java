package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener, which can't be had here: the callbacks MainActivity
 * implements for the QQ invite.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
