package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError, which can't be had here: the error handed to
 * IUiListener.onError.
 */
public class UiError {
}
