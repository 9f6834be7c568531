/*
 * Collects a content view and a menu view during onCreate, then fits both into a SlidingMenu once,
 * in onPostCreate. Before that point setContentView installs the view in the window as usual.
 * After it, new content goes straight into the menu's content slot, unless the action bar slides.
 * super.onCreate must run before setBehindContentView, because the SlidingMenu is created there.
 * Both views must be set by the end of onCreate, or onPostCreate throws.
 */
package com.zenlalio.coolshare.slide;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.zenlalio.coolshare.bottombar.SlidingMenu;

/**
 * An activity with a SlidingMenu: setContentView sets the content as usual, setBehindContentView
 * the menu behind it. Once onCreate is done the content (with the action bar when
 * setSlidingActionBarEnabled(true)) is moved onto the sliding menu. Until then findViewById also
 * looks in the menu, so fragments can be put into it from onCreate.
 */
public class SlidingActivity extends Activity implements SlidingActivityBase {
    private SlidingMenu mSlidingMenu;
    /**
     * The last view given to setContentView; onPostCreate checks it and attachSlidingMenu moves
     * it.
     */
    private View mViewAbove;
    private View mViewBehind;
    private boolean mSlidingActionBarEnabled = false;
    /**
     * Set once the content is inside the menu; it switches how setContentView and findViewById
     * behave.
     */
    private boolean mAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later calls to setBehindContentView use this field, so they must come after
        // super.onCreate.
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mViewBehind == null || mViewAbove == null) {
            throw new IllegalStateException(
                    "setContentView and setBehindContentView must be called in onCreate");
        }
        attachSlidingMenu();
    }

    private void attachSlidingMenu() {
        // Returns early on a second call so the views are never moved twice.
        if (mAttached) {
            return;
        }
        mAttached = true;
        if (mSlidingActionBarEnabled) {
            // The whole window below the decor, action bar included, becomes the content.
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            // Only the decor's first child is moved into the menu; any other decor children stay
            // outside it.
            View decorChild = decor.getChildAt(0);
            // The decor drew the window background; the moving content needs its own so the
            // menu does not show through it.
            TypedArray a = getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowBackground});
            // 0 means the theme's window background is not a resource, and then the child keeps
            // its own background.
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) {
                decorChild.setBackgroundResource(background);
            }
            // A view can have only one parent, so it must leave the decor before setContent adds
            // it to the menu.
            decor.removeView(decorChild);
            mSlidingMenu.setContent(decorChild);
            decor.addView(mSlidingMenu, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // super.setContentView already put this view in the window, so it is detached before
            // the menu takes it.
            ViewGroup parent = (ViewGroup) mViewAbove.getParent();
            if (parent != null) {
                parent.removeView(mViewAbove);
            }
            mSlidingMenu.setContent(mViewAbove);
            // Calls super directly because this class's own setContentView would route the menu
            // back into itself.
            super.setContentView(mSlidingMenu, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // After attachment there is no fallback: the menu is then inside the window, and the plain
        // lookup already finds its views.
        if (v == null && mSlidingMenu != null && !mAttached) {
            v = mSlidingMenu.findViewById(id);
        }
        return v;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the root's layout params; the next overload applies
        // MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        // After attachment the menu holds the content, so the new view replaces it there. With a
        // sliding action bar the window's content frame moved along with the decor child, so super
        // still places the view inside the menu.
        if (mAttached && !mSlidingActionBarEnabled) {
            view.setLayoutParams(params);
            mSlidingMenu.setContent(view);
        } else {
            super.setContentView(view, params);
        }
        // Recorded in both branches so the onPostCreate check passes.
        mViewAbove = view;
    }

    @Override
    public void setBehindContentView(int resID) {
        setBehindContentView(getLayoutInflater().inflate(resID, null));
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View view, LayoutParams layoutParams) {
        // setMenu takes only the view, so the params are set on the view first.
        view.setLayoutParams(layoutParams);
        mViewBehind = view;
        mSlidingMenu.setMenu(view);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * The menu is on the left only, so this shows it.
     */
    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * Whether the action bar slides with the content. Read once, when onCreate is done.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        // setContentView reads this flag on every call. Changing it after attachment therefore
        // sends later content through super instead of into the menu.
        mSlidingActionBarEnabled = slidingActionBarEnabled;
    }
}
