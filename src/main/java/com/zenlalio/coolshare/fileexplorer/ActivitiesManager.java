/*
 * Keeps one process-wide map from a view name to its hosting activity, filled as views register.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.app.Activity;

import java.util.HashMap;

/**
 * Remembers the activity hosting each content view, by the view's name ("AudioView", ...).
 */
public class ActivitiesManager {

    private static ActivitiesManager sInstance;

    private HashMap<String, Activity> mActivities = new HashMap<String, Activity>();

    private ActivitiesManager() {
    }

    /**
     * Synchronized, so two first calls at once still create a single instance.
     */
    public static synchronized ActivitiesManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivitiesManager();
        }
        return sInstance;
    }

    public void registerActivity(String name, Activity activity) {
        // A second registration under the same name replaces the first.
        mActivities.put(name, activity);
    }
}
