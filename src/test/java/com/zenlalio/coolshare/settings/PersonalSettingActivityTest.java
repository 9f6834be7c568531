/*
 * Checks the nickname editor: a saved name closes the editor and shows up on the home screen, and
 * a blank name is refused with a toast and nothing stored.
 */
package com.zenlalio.coolshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    @Test
    public void newNicknameIsShownOnTheHomeScreen() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.nick_name_layout).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is paused and stopped so that restart().resume() later runs its resume
        // path again and rereads the nickname.
        home.pause().stop();
        PersonalSettingActivity edit = Robolectric.buildActivity(PersonalSettingActivity.class, started)
                .setup().get();
        EditText name = (EditText) edit.findViewById(R.id.nick_name_edit);
        // Before any nickname is saved, the field starts with the device model.
        assertEquals(Build.MODEL, name.getText().toString());
        name.setText("Alice");
        edit.findViewById(R.id.save_nick_name).performClick();
        assertTrue(edit.isFinishing());
        home.restart().resume();
        assertEquals("Alice", ((TextView) home.get().findViewById(R.id.device_model)).getText().toString());
    }

    @Test
    public void emptyNicknameIsRefused() {
        // The editor is started directly with a "deviceMode" extra, without the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalSettingActivity.class)
                .putExtra("deviceMode", "Old");
        PersonalSettingActivity edit = Robolectric.buildActivity(PersonalSettingActivity.class, intent)
                .setup().get();
        ((EditText) edit.findViewById(R.id.nick_name_edit)).setText("  ");
        edit.findViewById(R.id.save_nick_name).performClick();
        assertEquals(edit.getString(R.string.nick_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Nothing is stored under "deviceMode" in the "share_vlaue" preferences, so the refused
        // name is not saved.
        assertFalse(edit.getSharedPreferences("share_vlaue", 0).contains("deviceMode"));
    }
}
