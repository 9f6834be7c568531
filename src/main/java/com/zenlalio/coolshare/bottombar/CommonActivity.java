/*
 * Hosts a screen whose layout is a fixed frame holding a body panel and a bottom bar; subclasses
 * fill the body with setBodyLayout and shape the bar through the onCreateBottomBar and
 * onPrepareBottomBar hooks. onCreate sets the frame, builds the BottomBarBuilder, runs both hooks
 * and calls updateView. invalidateBottomBar reruns the prepare hook and the update through
 * runOnUiThread. The menu key, onStart and onStop drive the bar's popup and its show and hide.
 */
package com.zenlalio.coolshare.bottombar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenlalio.coolshare.R;

//CommonActivity doesn't allow user set whole content, it can only change content of body panel(FrameLayout)

public class CommonActivity extends Activity {
    private boolean mMenuLongPress;
    private RelativeLayout mParentPanel;
    private BottomBarBuilder  mBottomBar;
    private BottomBarContainer mBottomBarContainer;
    private FrameLayout mBodyContainer;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so these come before the
        // frame layout.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        mHandler = new Handler(getMainLooper());
        // The frame goes through super because this class's own setContentView overloads throw.
        super.setContentView(R.layout.activity_framework);
        initFramework();
        initBottomBar();
    }
    
    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("use setBodyLayout");
    }

    @Override
    public void setContentView(View view) {
        throw new RuntimeException("use setBodyLayout");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new RuntimeException("use setBodyLayout");
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The menu key is always consumed; a long press is flagged so that its release does not
        // toggle the popup.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                mMenuLongPress = true;
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Only a short press toggles the popup, and the flag is cleared on every release.
            if (!mMenuLongPress) {
                if (mBottomBar != null) {
                    mBottomBar.togglePopupMenu();
                }
            }
            mMenuLongPress = false;
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBottomBar != null) {
            mBottomBar.closePopupMenu();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (mBottomBar != null) {
            // Each start hides the bar at once and slides it back in 400 ms later.
            mBottomBar.hide(false);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBottomBar.show(true);
                }
                
            }, 400);
        }
    }
    
    
    // 实现 有返回值的setContentView 和 不设置布局
    public final View setBodyLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mBodyContainer.removeAllViews();
        // Inflating with a root attaches the layout to the body panel and returns that panel, not
        // the inflated layout's own root view.
        return inflater.inflate(layoutId, mBodyContainer);
    }
    
    public final void setBodyLayout(View view) {
        mBodyContainer.removeAllViews();
        mBodyContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public final void invalidateBottomBar() {
        // Throws until onCreate has built the bar; the prepare hook always runs before updateView
        // so that its menu changes reach the slots.
        if (mBottomBar == null) throw new IllegalStateException("create BottomBar first");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonActivity.this.onPrepareBottomBar(mBottomBar);
                mBottomBar.updateView();
            }

        });
    }

    public void setActivityBackground(Drawable d) {
        if (mParentPanel == null) {
            throw new IllegalStateException("call in or after onCreate");
        }
        mParentPanel.setBackground(d);
    }

    /**
     * Called once before the first updateView; this is where the menu is inflated and the bar
     * style is picked, and attachSlidingMenu needs that style set first.
     */
    protected void onCreateBottomBar(BottomBar bottomBar) {};

    /**
     * Called before each updateView, from onCreate and from invalidateBottomBar, to adjust the
     * menu before it is mapped onto the slots.
     */
    protected void onPrepareBottomBar(BottomBar bottomBar) {}

    private void initFramework() {
        mParentPanel = (RelativeLayout) findViewById(R.id.activity_parent_panel);
        mBottomBarContainer = (BottomBarContainer) findViewById(R.id.activity_bottom_panel);
        mBodyContainer = (FrameLayout)findViewById(R.id.activity_content_panel);
        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
    }

    private void initBottomBar() {
        mBottomBar = new BottomBarBuilder(this,mBottomBarContainer);
        onCreateBottomBar(mBottomBar);
        onPrepareBottomBar(mBottomBar);
        mBottomBar.updateView();
    }

}
