/*
 * Robolectric checks of two settings screens. The about screen must show the installed package's
 * version name inside its current_version text. Toggling the send_in_hotspot checkbox must store a
 * connection mode in the share_vlaue preferences: 3 when unchecked and 1 when checked.
 */
package com.zenlalio.coolshare.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aboutShowsTheInstalledVersionName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package info is fetched and then reinstalled with a fixed versionName, so the
        // assertion does not depend on the build's real version.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.versionName = "3.2.1";
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        AboutCoolShare about = Robolectric.setupActivity(AboutCoolShare.class);
        TextView version = (TextView) about.findViewById(R.id.current_version);
        // The expected text is built with the same format resource and argument, so only the
        // substitution is checked and not the wording.
        assertEquals(about.getString(R.string.current_version, "3.2.1"), version.getText().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void sendInHotspotStoresTheConnectionMode() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        // This is the same preference file the activity writes to. A getInt default of 0 below
        // therefore means nothing was stored.
        SharedPreferences prefs = settings.getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
        CheckBoxPreference send = (CheckBoxPreference) settings.findPreference("send_in_hotspot");
        // The box starts checked, so the first toggle takes it to unchecked.
        assertEquals(true, send.isChecked());
        send.setChecked(false);
        // setChecked alone does not run the screen's click handling. The activity's tree-click
        // callback is called by hand to store the mode, as a user tap would.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), send);
        assertEquals(3, prefs.getInt("send_connection_mode", 0));
        send.setChecked(true);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), send);
        // Checking it again overwrites the 3 with 1, so both directions write the key.
        assertEquals(1, prefs.getInt("send_connection_mode", 0));
    }
}
