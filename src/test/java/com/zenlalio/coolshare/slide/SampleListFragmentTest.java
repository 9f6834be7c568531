/*
 * Robolectric check of MainActivity's side menu. The first three rows of the ListFragment in
 * menu_frame must start Settings, AboutCoolShare and CloneitActivity in that order. The clone
 * screen's intent must carry "CloneitActivity" as the screen it came from.
 */
package com.zenlalio.coolshare.slide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.cloneit.CloneitActivity;
import com.zenlalio.coolshare.settings.AboutCoolShare;
import com.zenlalio.coolshare.settings.Settings;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleListFragmentTest {

    @Test
    public void sideMenuRowsStartSettingsAboutAndClone() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The side menu is the ListFragment placed in menu_frame when MainActivity is set up.
        ListView rows = ((ListFragment) home.getFragmentManager().findFragmentById(R.id.menu_frame))
                .getListView();
        Class<?>[] screens = { Settings.class, AboutCoolShare.class, CloneitActivity.class };
        Intent started = null;
        for (int i = 0; i < screens.length; i++) {
            // The adapter builds a fresh row view for position i, and the click is sent with that
            // view, position i and id i.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the third intent, the one that opens CloneitActivity.
        assertEquals("CloneitActivity", started.getStringExtra(CloneitActivity.FROM_WHICH_ACTIVITY));
    }
}
