/*
 * A panel whose visibility is its whole state. show makes it visible and slides it from one own
 * height below into place. dismiss slides it the other way and hides it. Each calls the optional
 * listener right after starting its animation, and both use the same 300 ms TranslateAnimation.
 */
package com.zenlalio.coolshare.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The invite panel of the home screen. It slides up from the bottom on show and back down on
 * dismiss; its rows (Bluetooth, hotspot, WeChat, QQ, SMS, e-mail) are bound by MainActivity.
 */
public class InviteFriendInstallView extends LinearLayout {

    public interface onStatusListener {
        void onShow();

        void onDismiss();
    }

    private static final int ANIMATION_DURATION = 300;

    private onStatusListener mListener;

    public InviteFriendInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStatusListener(onStatusListener listener) {
        mListener = listener;
    }

    public boolean isShow() {
        // Reads visibility only, so it becomes true as soon as show starts and false as soon as
        // dismiss starts, not when the slide ends.
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation(slide(1f, 0f));
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void dismiss() {
        // A view hidden while it animates is still drawn until the animation ends.
        startAnimation(slide(0f, 1f));
        setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    private Animation slide(float fromY, float toY) {
        // Y values are fractions of the view's own height: 0f is its laid-out place and 1f is one
        // full height below it. X never moves.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
