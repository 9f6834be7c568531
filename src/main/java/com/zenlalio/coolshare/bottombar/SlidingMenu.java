/*
 * Stacks a menu frame under a content frame and moves the content sideways to uncover the menu,
 * either by animation (showMenu, showContent, toggle) or by the finger. Every position change goes
 * through applyOffset, which sets the content's translation, the menu's visibility and fade, and
 * redraws the shadow at the content's left edge. mMenuShowing is the state aimed at; the gesture
 * code reads it to decide which drags to take, and a release settles by the middle of the open
 * width. Touches are taken in onInterceptTouchEvent from children and finished in onTouchEvent,
 * which reads the down position recorded there.
 */
package com.zenlalio.coolshare.bottombar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the content and slides out from the left: the content moves right and
 * uncovers the menu, all but the behind offset of the screen. The content casts a shadow on the
 * menu and the menu fades in as it opens.
 */
public class SlidingMenu extends FrameLayout {
    /** Only a swipe that starts at the left edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No swipe opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Length of each slide animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Added first, so it is drawn beneath mAboveFrame, which holds the content.
     */
    private final FrameLayout mBehindFrame;
    private final FrameLayout mAboveFrame;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    /**
     * Pixels of content left in view when open; also the menu frame's right margin.
     */
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Set before the slide starts, so a toggle mid-animation reverses towards the other side.
     */
    private boolean mMenuShowing;
    /**
     * At most one slide runs: any new slide, a drag start or a size change cancels it first.
     */
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    /**
     * The content's translation at the down event, so a drag moves it relative to where it was.
     */
    private float mDownOffset;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mBehindFrame = new FrameLayout(context);
        mAboveFrame = new FrameLayout(context);
        addView(mBehindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Kept invisible while fully covered, so it neither draws nor receives touches until
        // applyOffset uncovers it.
        mBehindFrame.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The edge strip for TOUCHMODE_MARGIN is 48dp in pixels, 96 at density 2.
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAboveFrame.removeAllViews();
        mAboveFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehindFrame.removeAllViews();
        mBehindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        mMenuShowing = true;
        // The open position is the width minus the behind offset, for example 1080 - 200 = 880.
        slideTo(getBehindWidth());
    }

    public void showContent() {
        mMenuShowing = false;
        slideTo(0);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * The width of the content left in view when the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) mBehindFrame.getLayoutParams();
        // The menu ends where the open content begins, so its width matches the part uncovered.
        lp.rightMargin = mBehindOffset;
        mBehindFrame.setLayoutParams(lp);
        requestLayout();
    }

    /**
     * How much the menu is faded while it is covered: 0 not at all, 1 fully.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        // Reapplies the current position so the new fade shows at once.
        applyOffset(mAboveFrame.getTranslationX());
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    private int getBehindWidth() {
        // Clamped to 0 before layout (width 0) or when the offset exceeds the width.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float from = mAboveFrame.getTranslationX();
        // When not on screen, or already there, jumps without animating.
        if (!isShown() || from == target) {
            applyOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(from, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void applyOffset(float offset) {
        mAboveFrame.setTranslationX(offset);
        int behindWidth = getBehindWidth();
        // Fraction open, for example 440 of 880 gives 0.5; with no width yet it falls back to the
        // target state.
        float open = behindWidth > 0 ? offset / behindWidth : (mMenuShowing ? 1 : 0);
        mBehindFrame.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
        // Fade 0.5 at half open gives alpha 1 - 0.5 * 0.5 = 0.75; fully open is always 1.
        mBehindFrame.setAlpha(1 - mFadeDegree * (1 - open));
        // Redraw so dispatchDraw moves the shadow to the new content edge.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The open width depends on the view width, so the content snaps to the new open or closed
        // position without animating.
        applyOffset(mMenuShowing ? getBehindWidth() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = mAboveFrame.getTranslationX();
        if (mShadowDrawable != null && mShadowWidth > 0 && left > 0) {
            // The shadow is drawn just left of the content edge: at left 880 and width 20 it spans
            // 860 to 880.
            mShadowDrawable.setBounds((int) left - mShadowWidth, 0, (int) left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mAboveFrame.getTranslationX();
                mDragging = false;
                // While the menu is open, the content strip takes every touch: a tap on it closes
                // the menu and a drag moves it.
                return mMenuShowing && mDownX >= mDownOffset;
            case MotionEvent.ACTION_MOVE:
                // Once a move becomes a qualifying drag it is taken from the child, which receives
                // a cancel, and the rest goes to onTouchEvent.
                return startsDrag(ev);
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The move must exceed the slop and be more horizontal than vertical: dx 30, dy 10, slop
        // 16 passes; dx 30, dy 40 fails.
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (mMenuShowing) {
            // While open only a leftward drag, one that closes, is taken.
            return dx < 0;
        }
        if (dx < 0 || mTouchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        // In margin mode the down must lie within the 48dp edge strip; fullscreen mode takes any
        // rightward drag.
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX <= mMarginWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch no child took may still become a swipe that opens the menu.
                return mMenuShowing ? mDownX >= mDownOffset : mTouchModeAbove != TOUCHMODE_NONE;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here when no child took the down.
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                }
                if (mDragging) {
                    // Down offset 0, down x 50, current x 250 gives 200, then clamped between
                    // closed (0) and open.
                    float offset = mDownOffset + ev.getX() - mDownX;
                    applyOffset(Math.max(0, Math.min(getBehindWidth(), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // The menu settles on the side it was dragged past the middle of.
                    if (mAboveFrame.getTranslationX() > getBehindWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    showContent();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag returns to whichever state was last aimed at.
                    slideTo(mMenuShowing ? getBehindWidth() : 0);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
