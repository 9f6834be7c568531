/*
 * Checks that the hotspot invite screen serves the app's own installed APK over HTTP and stops
 * serving once the screen ends. The port is parsed from the address text the screen shows. The
 * download from the loopback interface is compared byte for byte with getPackageResourcePath.
 * After destroy, the test polls with plain socket connects until one is refused.
 */
package com.zenlalio.coolshare.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HotspotInviteActivityTest {

    @Test
    public void servesTheInstalledApkUntilItEnds() throws Exception {
        ActivityController<HotspotInviteActivity> controller =
                Robolectric.buildActivity(HotspotInviteActivity.class).setup();
        HotspotInviteActivity invite = controller.get();
        String address = ((TextView) invite.findViewById(R.id.hotspot_invite_address)).getText().toString();
        // The port is the digits between a colon and the next slash, for example ":8080/" yields
        // 8080.
        Matcher port = Pattern.compile(":(\\d+)/").matcher(address);
        assertTrue(address, port.find());
        byte[] body;
        try (InputStream in = new URL("http://127.0.0.1:" + port.group(1) + "/").openStream()) {
            body = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(Paths.get(invite.getPackageResourcePath())), body);

        // Ending the screen must leave Wi-Fi enabled as seen through the WifiManager.
        controller.pause().stop().destroy();
        assertTrue(((WifiManager) invite.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // The listening socket goes away once its accept thread has left accept(): wait for that.
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms against a 20 s deadline. A refused connection is the only way out of
        // the loop without failing.
        while (true) {
            try {
                new Socket("127.0.0.1", Integer.parseInt(port.group(1))).close();
            } catch (ConnectException expected) {
                break;
            }
            assertTrue("still serving after the screen ended", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
