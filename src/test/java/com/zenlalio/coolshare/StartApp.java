/*
 * Boots the app's launcher screen inside a Robolectric test and prints the visible text of its
 * view tree to standard output. start resolves the launch Intent's component to an Activity
 * subclass and drives it through setup (create, start, resume). It then hands the window's decor
 * view to print, which walks the tree depth-first.
 */
package com.zenlalio.coolshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the MAIN/LAUNCHER activity of AndroidManifest.xml under Robolectric, its host
 * here, and prints the texts of the views its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the launcher component is not an Activity, asSubclass throws ClassCastException; if
        // the manifest declares no launcher, launch is null and getComponent throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view prunes its whole subtree, so texts inside an invisible container
        // are never printed, even if those children are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print in the order the layout holds
            // them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
