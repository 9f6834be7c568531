/*
 * Reports the frame's bounds to one listener after each layout pass that moved or resized it. The
 * listener is set at any time and may be null, in which case layout runs as a plain FrameLayout.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the bottom bar is drawn in. It tells its listener where it was laid out whenever that
 * place changes.
 */
public class BottomBarContainer extends FrameLayout {

    public interface OnPositionChangedListener {
        public void onPositionChanged(int left, int top, int right, int bottom);
    }

    private OnPositionChangedListener mOnPositionChangedListener;

    public BottomBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mOnPositionChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first, so the listener runs after this frame's layout pass is
        // complete.
        super.onLayout(changed, left, top, right, bottom);
        // Unchanged layout passes are skipped, so a listener hears once per move, not on every
        // relayout.
        if (changed && mOnPositionChangedListener != null) {
            mOnPositionChangedListener.onPositionChanged(left, top, right, bottom);
        }
    }
}
