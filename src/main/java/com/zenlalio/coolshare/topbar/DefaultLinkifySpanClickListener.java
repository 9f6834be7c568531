/*
 * Turns one piece of linked text into an intent chosen by its Linkify type, and starts it from the
 * held activity when the view is clicked. The text and type are read only at click time, so the
 * setters can retarget one listener between clicks. A type that matches no case falls through to
 * the web branch.
 */
package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.View;

import com.zenlalio.coolshare.bottombar.LogUtil;

/**
 * Opens the linked title text of the cooperation style by its Linkify type: a phone number in the
 * dialer, an e-mail address in a mail app, a map address in a map app, anything else as a web
 * address.
 */
public class DefaultLinkifySpanClickListener implements View.OnClickListener {
    private static final String TAG = "DefaultLinkifySpanClickListener";
    private Activity mActivity;
    private String mLinkifyString;
    private int mLinkifyType;

    public DefaultLinkifySpanClickListener(Activity activity, String linkifyString, int type) {
        mActivity = activity;
        mLinkifyString = linkifyString;
        mLinkifyType = type;
    }

    public void setLinkifyString(String linkifyString) {
        mLinkifyString = linkifyString;
    }

    public void setLinkifyType(int type) {
        mLinkifyType = type;
    }

    @Override
    public void onClick(View v) {
        // With no text there is nothing to dial, mail or open, so no intent is built.
        if (mLinkifyString == null || mLinkifyString.length() == 0) {
            return;
        }
        Intent intent;
        switch (mLinkifyType) {
            case Linkify.PHONE_NUMBERS:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mLinkifyString));
                break;
            case Linkify.EMAIL_ADDRESSES:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mLinkifyString));
                break;
            case Linkify.MAP_ADDRESSES:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + Uri.encode(mLinkifyString)));
                break;
            default:
                String url = mLinkifyString.contains("://")
                        ? mLinkifyString : "http://" + mLinkifyString;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
        }
        try {
            ActivityUtils.startActivity(mActivity, intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no activity for " + intent);
        }
    }
}
