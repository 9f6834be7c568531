/*
 * Static helpers reading the current resources' display metrics and the status bar dimension;
 * never instantiated.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;

/**
 * Sizes of the screen the popup menus are placed on.
 */
public final class Environment {

    private Environment() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status bar height, 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the system package; an id of 0 means the system
        // defines none, which gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
