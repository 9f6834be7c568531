/*
 * Checks the invite panel on the home screen: its button toggles the panel together with the
 * background mask. With the panel open, the SMS option starts an ACTION_VIEW intent whose
 * "sms_body" extra is the share text.
 */
package com.zenlalio.coolshare.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendInstallViewTest {

    @Test
    public void panelOpensAndClosesFromItsButtonAndSmsCarriesTheShareText() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        InviteFriendInstallView panel = (InviteFriendInstallView) home.findViewById(R.id.invite_friend_install_view);
        View button = home.findViewById(R.id.invite_friend_install_layout);
        View mask = home.findViewById(R.id.view_mask);
        // The first click shows the panel and the mask, and the second hides both, so the button
        // toggles.
        button.performClick();
        assertTrue(panel.isShow());
        assertEquals(View.VISIBLE, mask.getVisibility());
        button.performClick();
        assertFalse(panel.isShow());
        assertEquals(View.GONE, mask.getVisibility());

        // The panel is opened again because the SMS option is tapped from inside it.
        button.performClick();
        home.findViewById(R.id.message_invite).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(home.getString(R.string.coolcloud_share_content), sms.getStringExtra("sms_body"));
    }
}
