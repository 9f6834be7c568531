/*
 * Wraps PopupWindow to show one main menu view. showMainMenu sets the content, size, focus and
 * animation and shows the view at a window position, or only moves and resizes it if it is already
 * showing. Flags set through the setters are read at the next fresh show, not by a menu already on
 * screen.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zenlalio.coolshare.R;

/**
 * The popup window a main menu is shown in, at a given place and size. When the show animation is
 * on, the menu drops down from its top edge or rises from its bottom edge as setFromTopToBottom
 * says; directDismiss closes it without the animation.
 */
public class AnimatedPopupWindow extends PopupWindow {
    protected Context mContext;
    private View mMainMenuView;
    private boolean mShowAnim = true;
    private boolean mFromTopToBottom = true;
    private boolean mWindowsMenu = false;

    public AnimatedPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // A background lets a touch outside the menu close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setMainMenuView(View view) {
        mMainMenuView = view;
    }

    /**
     * Shows content at (x, y) of the anchor's window, w by h pixels.
     */
    public void showMainMenu(View anchor, View content, int x, int y, int w, int h) {
        if (content != mMainMenuView) {
            mMainMenuView = content;
        }
        // A menu already on screen keeps its content, focus and animation, and only its position
        // and size change. Content passed now is stored but not shown until the menu is shown
        // afresh.
        if (isShowing()) {
            update(x, y, w, h);
            return;
        }
        setContentView(mMainMenuView);
        setWidth(w);
        setHeight(h);
        // A menu of the window takes the keys, so back closes it.
        setFocusable(mWindowsMenu);
        // Style 0 means no window animation.
        setAnimationStyle(mShowAnim
                ? (mFromTopToBottom ? R.style.PopupMenuDropDownAnimation
                        : R.style.PopupMenuRiseUpAnimation)
                : 0);
        // With NO_GRAVITY, x and y are offsets from the top-left corner of the anchor's window.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void setShowAnim(boolean showAnim) {
        mShowAnim = showAnim;
    }

    public boolean isShowAnim() {
        return mShowAnim;
    }

    /**
     * Closes the menu at once, without the closing animation.
     */
    public void directDismiss() {
        if (isShowing()) {
            // The style must be cleared and pushed to the open window with update() before
            // dismiss, or dismiss would still play the exit animation. The next showMainMenu sets
            // the style again.
            setAnimationStyle(0);
            update();
            dismiss();
        }
    }

    public void setFromTopToBottom(boolean fromTopToBottom) {
        mFromTopToBottom = fromTopToBottom;
    }

    public void setWindowsMenu(boolean windowsMenu) {
        mWindowsMenu = windowsMenu;
    }
}
