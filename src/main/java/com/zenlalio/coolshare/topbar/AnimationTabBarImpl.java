/*
 * Fades in each newly selected tab: TabBarImpl's hook, called after both tab views are restyled,
 * drops the new view to half opacity and animates it to full over 200 ms.
 */
package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tab bar of the tab style: a TabBarImpl whose newly selected tab fades in.
 */
public class AnimationTabBarImpl extends TabBarImpl {

    public AnimationTabBarImpl(Activity activity, ViewGroup container) {
        super(activity, container);
    }

    @Override
    protected void onSelectedTabViewChanged(View oldView, View newView) {
        if (newView != null) {
            newView.setAlpha(0.5f);
            newView.animate().alpha(1.0f).setDuration(200).start();
        }
    }
}
