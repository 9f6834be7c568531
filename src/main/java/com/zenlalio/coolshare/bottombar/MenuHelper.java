/*
 * Computes where a popup menu anchored to a view should sit on screen, as the array [x, y, width,
 * height]. The menu is kept inside the window: horizontally between a dimension-resource padding
 * on each side, and vertically between the status bar plus VPADDING and the screen height less
 * that same amount. Both overloads write into the one static buffer mTempValues and return it, so
 * each call overwrites the previous result. The five-argument overload also centres the menu under
 * the anchor when the arrow is Center_Down or Center_Up.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.view.View;

import com.zenlalio.coolshare.R;

/**
 * 用于获取快捷菜单坐标工具类。
 *
 */
public final class MenuHelper {
    /**
     * Pixel gap added to the status bar height to form the top limit, and also subtracted from the
     * usable screen height.
     */
    private static final int VPADDING = 4;// 快捷菜单最小竖直间隔
    /**
     * Shared result buffer [x, y, width, height]; callers get this same array back and must read
     * it before the next call.
     */
    static int[] mTempValues = new int[4];

    /**
     * Down places the menu below the anchor and Up places it above; Center leaves y at the
     * anchor's top edge and never shrinks the height.
     */
    public enum Orientation {Center,Down,Up}
    /**
     * Only Center_Down and Center_Up change the layout; every other value takes the
     * right-align-on-overflow path.
     */
    public enum ArrowOrientation {Center_Down,Center_Up,Left_Down,Left_Up,None,None_Center,None_Down,None_Up,Right_Down,Right_Up}

    private MenuHelper() {
    }

    /**
     * 获取快捷菜单对应坐标
     *
     * @param width 快捷菜单宽。
     * @param height 快捷菜单高。
     * @param anchorView 快捷菜单对应的控件,传null时返回 [0,0,width,height]。
     * @param orientation 快捷菜单所处anchorView 上方还是下方。
     * @return 快捷菜单坐标。
     */

    public static int[] getPopupMenuXYPos(int width,int height,View anchorView,Orientation orientation){

        // All four slots are reset because getLocationInWindow later writes only x and y, so width
        // and height start as the requested size.
        mTempValues[0] = 0;
        mTempValues[1] = 0;
        mTempValues[2] = width;
        mTempValues[3] = height;

        if (anchorView == null) return mTempValues;

        // 窗口尺寸。
        Context context = anchorView.getContext();
        // offset is the lowest allowed y; maxWndHeight is the screen height minus that offset.
        int offset = Environment.getStatusBarHeight(context) + VPADDING;
        int maxWndWidth = Environment.getScreenWidth(context);
        int maxWndHeight = Environment.getScreenHeight(context) - offset ;
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_horizontal_padding);

        // 获取控件在窗口中的位置。
        anchorView.getLocationInWindow(mTempValues);

        if (mTempValues[0] < horizontalPadding) {
            mTempValues[0] = horizontalPadding;
        }

        // Example: window 720, padding 16, width 700 gives x 4, which is below the padding, so x
        // becomes 16 and width 688.
        if (mTempValues[0] + width > maxWndWidth) {
            // 菜单右边越界。
            mTempValues[0] = maxWndWidth - width - horizontalPadding;// 尽量右对齐。
            if (mTempValues[0] < horizontalPadding ){
                // 还是越界了。
                mTempValues[0] = horizontalPadding;// 从左对齐。
                mTempValues[2] = maxWndWidth - horizontalPadding*2;//只能显示这么多了。
            }
        }

        // Below the anchor y is its bottom edge; only the height shrinks on overflow, e.g. y 1100,
        // height 300, limit 1220 gives height 120.
        if (orientation == Orientation.Down) {
            // 基于父视图下方显示。
            mTempValues[1] += anchorView.getHeight();
            int bottom = mTempValues[1] + height;
            if (bottom > maxWndHeight) {
                mTempValues[3] =  maxWndHeight - mTempValues[1];
            }
        } else if (orientation == Orientation.Up){
            // 基于父窗口上方显示。
            mTempValues[1] -= height;
            // Above the anchor the top is pinned at offset and the overflow comes off the height,
            // e.g. anchor y 250, height 300, offset 60 gives y 60, height 190.
            if (mTempValues[1] < offset) {
                mTempValues[3] =  mTempValues[1] + height - offset;
                mTempValues[1] = offset;
            }
        }

        return mTempValues;
    }

    /**
     * 获取带箭头的快捷菜单对应坐标，箭头居中时菜单相对anchorView 水平居中。
     */

    public static int[] getPopupMenuXYPos(int width,int height,View anchorView,Orientation orientation,ArrowOrientation arrowOrientation){

        mTempValues[0] = 0;
        mTempValues[1] = 0;
        mTempValues[2] = width;
        mTempValues[3] = height;

        if (anchorView == null) return mTempValues;
        boolean isCenter = false;

        switch (arrowOrientation) {
            case Center_Down:
            case Center_Up:
                isCenter = true;
                break;
        }

        // 窗口尺寸。
        Context context = anchorView.getContext();
        int offset = Environment.getStatusBarHeight(context) + VPADDING;
        int maxWndWidth = Environment.getScreenWidth(context);
        int maxWndHeight = Environment.getScreenHeight(context) - offset ;
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.popup_menu_horizontal_padding);

        // 获取控件在窗口中的位置。
        anchorView.getLocationInWindow(mTempValues);

        if (mTempValues[0] < horizontalPadding) {
            mTempValues[0] = horizontalPadding;
        }

        // The left-padding clamp above runs first, so centring starts from the clamped anchor x:
        // anchor x 100, width 80, menu 200 gives x 40.
        if (isCenter) {
            int anchorWidth = anchorView.getWidth();
            mTempValues[0] = mTempValues[0] + anchorWidth/2 - width/2;
            if (mTempValues[0] < horizontalPadding) mTempValues[0] = horizontalPadding;

            if (mTempValues[0] + width + horizontalPadding > maxWndWidth) {
                // Moving left by d keeps the width and ends the menu at the right padding, e.g. x
                // 600, width 200, window 720, padding 16 gives d 96 and x 504; a menu wider than
                // the window is pinned to the left padding as in the other branch.
                int d = mTempValues[0] + width + horizontalPadding - maxWndWidth;
                mTempValues[0] -= d;
                if (mTempValues[0] < horizontalPadding) {
                    mTempValues[0] = horizontalPadding;
                    mTempValues[2] = maxWndWidth - horizontalPadding*2;
                }
            }

        } else {
            // Non-centred arrows use the same horizontal rule as the four-argument overload.
            if (mTempValues[0] + width > maxWndWidth) {
                // 菜单右边越界。
                mTempValues[0] = maxWndWidth - width - horizontalPadding;// 尽量右对齐。
                if (mTempValues[0] < horizontalPadding ){
                    // 还是越界了。
                    mTempValues[0] = horizontalPadding;// 从左对齐。
                    mTempValues[2] = maxWndWidth - horizontalPadding*2;//只能显示这么多了。
                }
            }
        }

        // Vertical placement is the same as in the four-argument overload.
        if (orientation == Orientation.Down) {
            // 基于父视图下方显示。
            mTempValues[1] += anchorView.getHeight();
            int bottom = mTempValues[1] + height;
            if (bottom > maxWndHeight) {
                mTempValues[3] =  maxWndHeight - mTempValues[1];
            }
        } else if (orientation == Orientation.Up){
            // 基于父窗口上方显示。
            mTempValues[1] -= height;
            if (mTempValues[1] < offset) {
                mTempValues[3] =  mTempValues[1] + height - offset;
                mTempValues[1] = offset;
            }
        }

        return mTempValues;
    }


}
