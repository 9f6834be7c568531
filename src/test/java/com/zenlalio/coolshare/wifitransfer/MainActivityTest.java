/*
 * End-to-end Robolectric tests of the share flows. Receiver and sender MainActivity instances run
 * in one JVM and move real bytes over loopback sockets. Hotspot scans go through
 * ShadowWifiManager, and Wi-Fi Direct goes through the Peers shadow. Hand-written byte streams
 * stand in for a sender so that cut-short input can be tested. Results are read from the UI, the
 * KuChuan folder in external storage, toasts and the shared history_record table. Static state in
 * DiscoverDeviceService, ServiceListFragment, MainActivity and WifiHelper outlives each test, so
 * it is reset before every test. WifiHelper.ENTER_MAIN_ACTIVITY_COUNT is set to 2 just before
 * every launch or newIntent that carries a picker selection.
 */
package com.zenlalio.coolshare.wifitransfer;

import static org.junit.Assert.assertEquals;
import static com.zenlalio.coolshare.Steps.idle;
import static com.zenlalio.coolshare.Steps.waitFor;
import static com.zenlalio.coolshare.Steps.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.ListFragment;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.DnsSdServiceResponseListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdTxtRecordListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.Steps;
import com.zenlalio.coolshare.cloneit.CloneitActivity;
import com.zenlalio.coolshare.cloneit.CloneitActivityTest;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.historyrecord.DictionaryOpenHelper;
import com.zenlalio.coolshare.sdp.MulticastSocketClient;
import com.zenlalio.coolshare.settings.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every helper writes preferences, sends broadcasts and reads system services through this one
     * application context, which the activities under test also use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetDevicesOfEarlierTests() {
        // These static maps and counters persist across tests in the same JVM. Without the reset,
        // a device found in one test would show up in the next test's list.
        DiscoverDeviceService.buddies.clear();
        DiscoverDeviceService.sendedBuddies.clear();
        ServiceListFragment.DEVICESCOUNT = 0;
        MainActivity.IS_CONITNUE_SEND = false;
    }

    @Test
    public void hotspotScanThenSendAFileAndAFolder() throws Exception {
        // Sender and receiver run in the same process, so the hotspot host's address is pointed at
        // loopback. That lets the sender's connection reach the receiver's listening socket.
        WifiHelper.SOFTAP_IP_SERVER = "127.0.0.1";
        // The receiver is set up while deviceMode is "Alice". The sender is built after it changes
        // to "Bob", so each side carries a different name.
        app.getSharedPreferences("share_vlaue", 0).edit().putString("deviceMode", "Alice").commit();
        ActivityController<MainActivity> receiverController =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity receiver = receiverController.get();
        receiver.findViewById(R.id.i_want_receive).performClick();
        // idle() runs the work the tap posted, so the receiver is listening before the sender
        // exists.
        idle();

        app.getSharedPreferences("share_vlaue", 0).edit().putString("deviceMode", "Bob").commit();
        File src = new File(app.getCacheDir(), "src");
        File file = write(new File(src, "a.txt"), "hello");
        File folder = new File(src, "album");
        write(new File(folder, "b.txt"), "folder bytes");
        // The folder goes first, before anything has made KuChuan.
        HashMap<Uri, SelectedContent> picked = new LinkedHashMap<Uri, SelectedContent>();
        // The folder is keyed by a plain path rather than a file URI, with type 7. Its size, 12,
        // is the byte count of "folder bytes", its only file.
        pick(picked, folder.getPath(), "album", 12, 7);
        // The sizes match the content: "hello" is 5 bytes and "bye" is 3.
        pick(picked, Uri.fromFile(file).toString(), "a.txt", 5, 6);
        pick(picked, Uri.fromFile(write(new File(src, "d.txt"), "bye")).toString(), "d.txt", 3, 6);
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        ActivityController<MainActivity> senderController = Robolectric.buildActivity(
                MainActivity.class, picked(picked)).setup();
        MainActivity sender = senderController.get();
        // The receiver's broadcast is meant for the receiving phone only.
        sender.unregisterReceiver(ReflectionHelpers.getField(sender, "updateReceiverUIBroadcast"));

        // The hotspot SSID is two base64 parts joined by "-", with '=' padding removed. The second
        // part is the receiver's name that the list shows.
        String ssid = base64("red") + "-" + base64("Alice");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Of the two results, only the SSID in that form is listed. "HomeWifi" is ignored, so the
        // second slot stays hidden.
        scanFinds(scan(ssid, "02:00:00:00:00:a1"), scan("HomeWifi", "02:00:00:00:00:b2"));
        TextView found = (TextView) sender.findViewById(R.id.tvDev1);
        assertEquals("Alice", found.getText().toString());
        assertEquals(View.GONE, sender.findViewById(R.id.tvDev2Layout).getVisibility());

        ((View) found.getParent()).performClick();
        // After the tap, the shadow reports that the phone has joined the hotspot's SSID as
        // network 7. The CONNECTED broadcast that follows is what lets the sender start.
        shadowOf(wifi).setConnectionInfo(
                new WifiInfo.Builder().setSsid(ssid.getBytes()).setNetworkId(7).build());
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Both activities write to the one history database, so each item appears once per
        // content_source, 0 with "Bob" and 1 with "Alice". The list follows ORDER BY 1, 2: "a.txt"
        // sorts before "album" because '.' (46) is below 'l' (108).
        final List<String> expectedRows = Arrays.asList("0 a.txt Bob", "0 album Bob", "0 d.txt Bob",
                "1 a.txt Alice", "1 album Alice", "1 d.txt Alice");
        // waitFor polls while the background threads transfer. It passes only once all six history
        // rows exist.
        waitFor(() -> expectedRows.equals(historyRows()));

        // Received items land under KuChuan, and a folder keeps its own subdirectory, so b.txt
        // arrives as album/b.txt.
        File kuChuan = new File(Environment.getExternalStorageDirectory(), "KuChuan");
        assertEquals("hello", read(new File(kuChuan, "a.txt")));
        assertEquals("folder bytes", read(new File(kuChuan, "album/b.txt")));
        assertEquals(100, ((ProgressBar) sender.findViewById(R.id.send_file_progress_bar)).getProgress());
        assertEquals(View.VISIBLE, sender.findViewById(R.id.finish_send).getVisibility());
        assertEquals(100, ((ProgressBar) receiver.findViewById(R.id.receive_file_progress_bar)).getProgress());
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.finish_receive).getVisibility());
        // The receiver shows the sender's name, "Bob", as read when the sender was built.
        assertEquals("Bob", ((TextView) receiver.findViewById(R.id.sender_device_model)).getText().toString());
        // The two sides keep their item lists under different fragment tags. Each holds the three
        // items, and assertRowsNamed checks that every row is drawn with its name.
        ListFragment sent = (ListFragment) sender.getFragmentManager().findFragmentByTag("selected_content_list");
        assertEquals(3, sent.getListAdapter().getCount());
        assertRowsNamed(sent, R.id.content_name);
        ListFragment received = (ListFragment) receiver.getFragmentManager().findFragmentByTag("sended_content_list");
        assertEquals(3, received.getListAdapter().getCount());
        assertRowsNamed(received, R.id.receive_content_name);

        // "Send more": back from the picker, the new pick goes over a new connection.
        sender.findViewById(R.id.continue_send).performClick();
        // Pausing stands in for the picker covering the home screen after "Send more" is tapped.
        senderController.pause();
        HashMap<Uri, SelectedContent> more = new HashMap<Uri, SelectedContent>();
        pick(more, Uri.fromFile(write(new File(src, "c.txt"), "more")).toString(), "c.txt", 4, 6);
        // ConnectivityManager now reports Wi-Fi as connected, since the phone is still on Alice's
        // hotspot when it returns from the picker.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        // newIntent followed by resume delivers the second selection the way a return from the
        // picker would.
        senderController.newIntent(picked(more)).resume();
        // containsAll is used because the six rows from the first send are still in the table.
        waitFor(() -> historyRows().containsAll(Arrays.asList("0 c.txt Bob", "1 c.txt Alice")));
        assertEquals("more", read(new File(kuChuan, "c.txt")));

        receiver.findViewById(R.id.finish_receive).performClick();
        sender.findViewById(R.id.finish_send).performClick();
        // idle() lets both finish taps complete before the start buttons are checked.
        idle();
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.i_want_receive).getVisibility());
        assertEquals(View.VISIBLE, sender.findViewById(R.id.i_want_send).getVisibility());
        assertEquals(View.GONE, sender.findViewById(R.id.sending_file_frame).getVisibility());
        receiverController.destroy();
    }

    @Test
    public void aTransferCutShortIsReported() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.i_want_receive).performClick();
        idle();
        // From here, the test writes the sender's side of the protocol by hand, so the stream can
        // end at an exact byte.
        Socket sender = connectToReceiver();
        // A whole header and description, then the sender vanishes 2 bytes into the 9-byte file.
        OutputStream out = sender.getOutputStream();
        out.write(new byte[] {1, 1, 0, 0, 0}); // header: one file
        // The 8-byte value from Utils.long2ByteArray is 9, the same as the item size written in
        // the description below.
        out.write(Utils.long2ByteArray(9));
        out.write(new byte[4 + 17]); // no sender name, MAC
        out.write(new byte[] {3, 1, 'x', 6, 1, 'x'}); // description: uri "x", type 6, name "x"
        out.write(Utils.long2ByteArray(9));
        out.write(new byte[] {2, 1, 'x', 'h', 'i'}); // content of "x"
        // Closing after only 2 of the 9 promised content bytes ends the receiver's read early. The
        // receiver must then report it with the read_data_unenough toast.
        sender.close();
        String cutShort = app.getString(R.string.read_data_unenough);
        waitFor(() -> cutShort.equals(ShadowToast.getTextOfLatestToast()));
        controller.get().findViewById(R.id.cancel_receive).performClick();
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.i_want_receive).getVisibility());
        controller.destroy();
    }

    /** The sender's end of a connection to the receiver that the tap on "I want to receive" started. */
    private static Socket connectToReceiver() throws Exception {
        // A one-slot array lets the lambda hand the socket out, since a lambda can only capture
        // effectively final locals.
        final Socket[] sender = new Socket[1];
        waitFor(() -> {
            try {
                // Port 12345 on loopback is where the receiver listens. A refused connection
                // throws IOException, which only means the listener isn't up yet, so waitFor tries
                // again.
                sender[0] = new Socket("127.0.0.1", 12345);
                return true;
            } catch (IOException notListeningYet) {
                return false;
            }
        });
        return sender[0];
    }

    @Test
    public void hotspotsThatVanishLeaveTheList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity sender = controller.get();
        ScanResult dave = scan(base64("blu") + "-" + base64("Dave"), "02:00:00:00:00:d1");
        ScanResult erin = scan(base64("pin") + "-" + base64("Erin"), "02:00:00:00:00:e1");
        // Tapping send opens the picker, and pausing stands in for the picker covering the home
        // screen.
        sender.findViewById(R.id.i_want_send).performClick();
        controller.pause();
        scanFinds(dave, erin); // while the picker is open
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        controller.newIntent(picked(new HashMap<Uri, SelectedContent>())).resume();
        // After returning with an empty selection, a scan with both hotspots fills two slots, and
        // Erin lands in the second.
        scanFinds(dave, erin);
        assertEquals("Erin", ((TextView) sender.findViewById(R.id.tvDev2)).getText().toString());
        scanFinds(erin); // Dave leaves, which clears the slots
        scanFinds(erin); // and the next scan posts Erin again
        assertEquals("Erin", ((TextView) sender.findViewById(R.id.tvDev1)).getText().toString());
        assertEquals(View.GONE, sender.findViewById(R.id.tvDev2Layout).getVisibility());
        // A scan that finds nothing must hide both slots.
        scanFinds();
        assertEquals(View.GONE, sender.findViewById(R.id.tvDev1Layout).getVisibility());
        assertEquals(View.GONE, sender.findViewById(R.id.tvDev2Layout).getVisibility());
        sender.findViewById(R.id.cancel_send).performClick();
        idle();
        assertEquals(View.VISIBLE, sender.findViewById(R.id.i_want_send).getVisibility());
    }

    /** Wi-Fi whose forget drops the saved network, as the platform's does. */
    @Implements(WifiManager.class)
    public static class Forgets extends ShadowWifiManager {
        /**
         * forget is routed to the shadow's removeNetwork. Forgetting the user's network then shows
         * up as its absence from getConfiguredNetworks.
         */
        @Implementation protected void forget(int netId, WifiManager.ActionListener listener) {
            removeNetwork(netId);
        }
    }

    @Test
    @Config(shadows = Forgets.class)
    public void cancellingASendKeepsTheUsersSavedWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // WifiConfiguration keeps SSIDs in quotes, and the final check looks for the same quoted
        // form.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeWifi\"";
        // homeId is the id the shadow gave the saved network. The connection info below reports
        // this id, so a forget of the current network would hit it.
        int homeId = wifi.addNetwork(saved);
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                picked(new HashMap<Uri, SelectedContent>())).setup();
        MainActivity sender = controller.get();
        // Alice's hotspot is found and tapped, so the app is in the middle of joining when it sees
        // the user's own network connected.
        scanFinds(scan(base64("red") + "-" + base64("Alice"), "02:00:00:00:00:a1"));
        ((View) sender.findViewById(R.id.tvDev1).getParent()).performClick();
        // Before it joins Alice's hotspot, the phone reports the user's own network.
        shadowOf(wifi).setConnectionInfo(
                new WifiInfo.Builder().setSsid("HomeWifi".getBytes()).setNetworkId(homeId).build());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        idle();
        sender.findViewById(R.id.cancel_send).performClick();
        controller.destroy();
        List<String> ssids = new ArrayList<String>();
        // The test passes only if the user's quoted "HomeWifi" entry is still among the saved
        // networks after cancel and destroy.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            ssids.add(c.SSID);
        }
        assertEquals(true, ssids.contains("\"HomeWifi\""));
    }

    @Test
    public void sendTappedTwiceThenCancelledScansNoMore() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.i_want_send).performClick(); // back out of the picker, and again
        // There are two taps, so two picker launches stack up before the activity returns from one
        // of them.
        main.findViewById(R.id.i_want_send).performClick();
        controller.pause();
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        controller.newIntent(picked(new HashMap<Uri, SelectedContent>())).resume();
        main.findViewById(R.id.cancel_send).performClick();
        // Each hotspot scan tick empties this map; none may come after the cancel.
        DiscoverDeviceService.buddies.put("02:00:00:00:00:d1", "Dave");
        // Thirteen seconds is more than two of the 6-second steps scanFinds uses to reach a scan
        // tick. If a tick still ran after the cancel, Dave would be gone from the map.
        shadowOf(Looper.getMainLooper()).idleFor(13, TimeUnit.SECONDS);
        assertEquals("Dave", DiscoverDeviceService.buddies.get("02:00:00:00:00:d1"));
        controller.destroy();
    }

    @Test
    public void lanAnnouncementIsListed() throws Exception {
        // Connection mode 3 is the value Settings stores when send_in_hotspot is unchecked. The
        // sender is built with it, and this test expects it to list devices from a LAN
        // announcement.
        app.getSharedPreferences("share_vlaue", 0).edit().putInt("send_connection_mode", 3).commit();
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                picked(new HashMap<Uri, SelectedContent>())).setup();
        final TextView found = (TextView) controller.get().findViewById(R.id.tvDev1);
        // The announcement is sent from a separate multicast socket to the group and port the
        // app's LAN listener receives on.
        final MulticastSocket out = new MulticastSocket();
        out.setTimeToLive(0); // looped back to this machine only, never sent onto the network
        // The announcement has the form name_address. The list must show only the part before the
        // underscore, "Carol".
        final byte[] announcement = "Carol_10.0.0.7".getBytes();
        // The packet is resent on every poll because a datagram sent before the listener has
        // joined the group is simply lost.
        waitFor(() -> {
            out.send(new DatagramPacket(announcement, announcement.length,
                    InetAddress.getByName("239.255.255.250"), 1900));
            return "Carol".equals(found.getText().toString());
        });
        out.close();
        controller.destroy();
    }

    /** The clone test's Wi-Fi Direct, which also hands out the peers in range once discovery runs. */
    @Implements(WifiP2pManager.class)
    public static class Peers extends CloneitActivityTest.P2p {
        /**
         * The static fields outlive a single test, so the test that relies on them resets them
         * first.
         */
        static boolean discovering;
        /**
         * requestPeers hands out inRange only once discoverPeers has run, and an empty list before
         * that. A peer list therefore appears only if the app started discovery.
         */
        static final ArrayList<WifiP2pDevice> inRange = new ArrayList<WifiP2pDevice>();
        /**
         * This counts every removeGroup call, so a test can assert how many times the app left a
         * group.
         */
        static int groupsRemoved;
        /**
         * The DNS-SD listeners the app registers are kept here, so a test can call them directly
         * as the platform would.
         */
        static DnsSdServiceResponseListener services;
        static DnsSdTxtRecordListener names;

        /**
         * The call is counted first and then passed to CloneitActivityTest.P2p's removeGroup.
         */
        @Override @Implementation protected void removeGroup(Channel c, ActionListener l) {
            groupsRemoved++;
            super.removeGroup(c, l);
        }

        @Override @Implementation protected void setDnsSdResponseListeners(Channel c,
                DnsSdServiceResponseListener s, DnsSdTxtRecordListener t) {
            // super is not called. The listeners are only stored for a test to call.
            services = s;
            names = t;
        }

        /** Checks its argument as the platform does. */
        @Override @Implementation protected void removeLocalService(Channel c, WifiP2pServiceInfo i,
                ActionListener l) {
            // The app's argument goes through WifiP2pManager's own private check, called by
            // reflection. Whatever that check throws passes up to the app's call.
            ReflectionHelpers.callStaticMethod(WifiP2pManager.class, "checkServiceInfo",
                    ClassParameter.from(WifiP2pServiceInfo.class, i));
        }

        @Override @Implementation protected void discoverPeers(Channel c, ActionListener l) {
            discovering = true;
        }

        @Implementation protected void requestPeers(Channel c, PeerListListener l) {
            // A new WifiP2pDeviceList is built on every request from the current inRange contents.
            l.onPeersAvailable(new WifiP2pDeviceList(discovering ? inRange : new ArrayList<WifiP2pDevice>()));
        }
    }

    @Test
    @Config(shadows = Peers.class)
    public void wifiDirectPeersAreListed() throws Exception {
        // The Peers statics are reset because an earlier test using this shadow may have changed
        // them.
        Peers.discovering = false;
        Peers.groupsRemoved = 0;
        // Connection mode 2 is set, and the home screen runs against the Peers Wi-Fi Direct
        // shadow.
        app.getSharedPreferences("share_vlaue", 0).edit().putInt("send_connection_mode", 2).commit();
        // The home screen is recreated, as on a rotation; the new one gets the peers.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.i_want_send).performClick();
        // The send tap must open the file picker, FileExplorerTabActivity.
        assertEquals(FileExplorerTabActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause(); // the picker's Send brings the home screen back
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        controller.newIntent(picked(new HashMap<Uri, SelectedContent>())).resume();
        // Peers arrive in two broadcasts, first Alice alone and then Alice and Bob. The slots must
        // end up with Alice first, Bob second and the third slot hidden.
        peersInRange(peer("Alice", "02:00:00:00:00:a1"));
        peersInRange(peer("Alice", "02:00:00:00:00:a1"), peer("Bob", "02:00:00:00:00:b2"));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tvDev1)).getText().toString());
        assertEquals("Bob", ((TextView) main.findViewById(R.id.tvDev2)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tvDev3Layout).getVisibility());
        // Bob is tapped while this phone is still in a group with Alice, which is left first.
        WifiP2pDevice alice = peer("Alice", "02:00:00:00:00:a1");
        // Marking Alice CONNECTED makes the phone already part of her group when Bob is chosen.
        alice.status = WifiP2pDevice.CONNECTED;
        peersInRange(alice, peer("Bob", "02:00:00:00:00:b2"));
        ((View) main.findViewById(R.id.tvDev2).getParent()).performClick();
        idle();
        // Exactly one removeGroup call proves the old group was left once before Bob was joined.
        assertEquals(1, Peers.groupsRemoved);
        controller.destroy();
    }

    /** The platform's peers-changed broadcast while these devices are in range. */
    private void peersInRange(WifiP2pDevice... devices) {
        // Pending work runs before the list is swapped, so an earlier request can't read the new
        // devices.
        idle();
        Peers.inRange.clear();
        Peers.inRange.addAll(Arrays.asList(devices));
        // Any requestPeers that follows this broadcast reads the new inRange, as long as discovery
        // has been started.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
    }

    private static WifiP2pDevice peer(String name, String address) {
        // Only the name and address are set. status keeps its default unless a test changes it, as
        // the group test does for Alice.
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        return device;
    }

    @Test
    @Config(shadows = Peers.class)
    public void discoveryServicesTakeNamelessPeersAndStopWhenDestroyed() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first service runs create, start and destroy with Wi-Fi off. That whole lifecycle
        // must complete without throwing before the Wi-Fi-on run.
        wifi.setWifiEnabled(false);
        Robolectric.buildService(DiscoverDeviceService.class).create().startCommand(0, 1).destroy();
        wifi.setWifiEnabled(true);
        ServiceController<DiscoverDeviceService> service =
                Robolectric.buildService(DiscoverDeviceService.class).create().startCommand(0, 1);
        // A peer that advertises an empty name: its TXT record's value arrives as null.
        WifiP2pDevice alice = peer("Alice", "02:00:00:00:00:a1");
        // The TXT record maps "deviceName" to null. The peer must still be stored, under the
        // WifiP2pDevice's own deviceName, "Alice".
        Peers.names.onDnsSdTxtRecordAvailable("_wifidemotest._presence._tcp.local.",
                Collections.<String, String>singletonMap("deviceName", null), alice);
        // Only after the service response does the peer appear in sendedBuddies, keyed by its
        // address.
        Peers.services.onDnsSdServiceAvailable("_wifidemotest", "_presence._tcp.local.", alice);
        assertEquals("Alice", DiscoverDeviceService.sendedBuddies.get(alice.deviceAddress));
        service.destroy();

        // DiscoverDevice is started twice and then destroyed, so a second start must not leave a
        // round running after destroy.
        Robolectric.buildService(DiscoverDevice.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // Each two-minute round empties this map; none may come after destroy.
        DiscoverDeviceService.buddies.put("02:00:00:00:00:b2", "Bob");
        // Five minutes covers more than two of the two-minute rounds, so any round still scheduled
        // would have emptied buddies.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals("Bob", DiscoverDeviceService.buddies.get("02:00:00:00:00:b2"));
    }

    @Test
    @Config(shadows = Peers.class)
    public void wifiDirectSendMoreGoesToTheGroupOwner() throws Exception {
        // RECEIVER_ADDRESS is stored next to mode 2. The assertion below only passes if the send
        // goes to the group owner's address instead.
        app.getSharedPreferences("share_vlaue", 0).edit().putInt("send_connection_mode", 2)
                .putString("RECEIVER_ADDRESS", "127.0.0.1").commit();
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                picked(new HashMap<Uri, SelectedContent>())).setup();
        MainActivity sender = controller.get();
        sender.findViewById(R.id.continue_send).performClick();
        controller.pause();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI_P2P, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // The group info is tied to the channel the activity holds in mChannel, so the activity's
        // own connection-info request receives it.
        shadowOf((WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE))
                .setConnectionInfo((Channel) ReflectionHelpers.getField(sender, "mChannel"), group);
        // The static address is saved so the finally block can restore it for later tests whatever
        // happens.
        String softAp = WifiHelper.SOFTAP_IP_SERVER;
        // The receiver, the group owner, listens on 127.0.0.1 only; the hotspot host's address is elsewhere.
        WifiHelper.SOFTAP_IP_SERVER = "127.0.0.2";
        try (final ServerSocket groupOwner = new ServerSocket(12345, 1, InetAddress.getByName("127.0.0.1"))) {
            // A 50 ms accept timeout returns control to waitFor instead of blocking the test
            // thread.
            groupOwner.setSoTimeout(50);
            WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
            controller.newIntent(picked(new HashMap<Uri, SelectedContent>())).resume();
            waitFor(() -> {
                try {
                    // Any accepted connection is proof enough, so it is closed at once.
                    // try-with-resources then closes the listener.
                    groupOwner.accept().close();
                    return true;
                } catch (SocketTimeoutException notYet) {
                    return false;
                }
            });
        } finally {
            WifiHelper.SOFTAP_IP_SERVER = softAp;
        }
        controller.destroy();
    }

    @Test
    @Config(shadows = Peers.class)
    public void phoneCloneOpenedWhileSendingMoreShowsItsScan() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen is left for the picker through "Send more", then paused and resumed
        // before the clone screen opens.
        home.get().findViewById(R.id.continue_send).performClick();
        home.pause(); // back from the picker, the side menu opens the phone clone
        home.resume();
        CloneitActivity newPhone = Robolectric.buildActivity(CloneitActivity.class, new Intent()
                .putExtra(CloneitActivity.FROM_WHICH_ACTIVITY, "iNewPhone")).setup().get();
        // The clone screen opened as "iNewPhone" must show its scanning animation even with the
        // home screen in that state.
        assertEquals(View.VISIBLE, newPhone.findViewById(R.id.scanning_wave_circle_layout).getVisibility());
        home.destroy();
    }

    @Test
    public void sharedItemsOpenMainActivitySelected() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File note = write(new File(storage, "note.txt"), "hi");
        // own.txt is under the app's private data directory, while note.txt is on external
        // storage.
        File own = write(new File(app.getApplicationInfo().dataDir, "own.txt"), "x");
        // The test images hold 3 and 4 bytes, which are the sizes expected from describe below.
        Media.paths = Arrays.asList(write(new File(storage, "p1.jpg"), "jpg").getPath(),
                write(new File(storage, "p2.png"), "png!").getPath());
        Robolectric.setupContentProvider(Media.class, "media");

        // A shared text file becomes one selected item with type 6 and size 2, the length of "hi".
        Intent started = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note)));
        assertEquals("[note.txt 6 2]", describe(started));
        // A file from the app's private data directory gives an empty selection.
        assertEquals("[]", describe(share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)))));
        // Row 9 makes Media return a null cursor, and the share must then select nothing.
        assertEquals("[]", describe(share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9")))));
        ArrayList<Uri> images = new ArrayList<Uri>();
        for (String path : Media.paths) {
            images.add(Uri.fromFile(new File(path)));
        }
        started = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        // Both image files are selected with type 3 and their own sizes, 3 and 4.
        assertEquals("[p1.jpg 3 3, p2.png 3 4]", describe(started));
        // MainActivity launched with the resulting intent must hold both items in its selection
        // map.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals(2, main.getmSelectMap().size());
        // Two APKs shared together reach the share screen too.
        assertEquals(CoolShareLauncherActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/vnd.android.package-archive"),
                0).activityInfo.name);
    }

    /** MediaStore's image table: row i + 1 is Media.paths[i]; row 9 gives a null cursor. */
    public static class Media extends Steps.QueryProvider {
        /**
         * The test sets these paths before registering the provider, and queries read them on
         * every call.
         */
        static List<String> paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The null return for row 9 lets a test check how a share copes with a cursor that
            // isn't there.
            if (uri.getLastPathSegment().equals("9")) {
                return null; // a row it doesn't have: this provider answers with no cursor
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            for (int i = 0; i < paths.size(); i++) {
                // A row matches either by its id in the URI's last segment or by the first
                // selection argument equalling its path. For example, .../media/2 returns row 2,
                // which is paths[1]. Only args[0] is compared.
                if (uri.getLastPathSegment().equals(String.valueOf(i + 1))
                        || (args != null && args[0].equals(paths.get(i)))) {
                    cursor.addRow(new Object[] {i + 1, paths.get(i)});
                }
            }
            return cursor;
        }
    }

    /** The Intent that the share screen starts, marshalled when startActivity is called, as the platform does. */
    private Intent share(Intent intent) {
        // A one-slot array receives the intent that the monitor from Steps.marshalStarts captures.
        final Intent[] started = new Intent[1];
        Instrumentation.ActivityMonitor monitor = Steps.marshalStarts(started);
        // Only create() is run, since the launcher forwards the share from onCreate.
        Robolectric.buildActivity(CoolShareLauncherActivity.class, intent).create();
        // The monitor is removed so it cannot catch activity starts in later calls.
        ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Name, type and size of each selected item, sorted. */
    @SuppressWarnings("unchecked")
    private static String describe(Intent started) {
        // A TreeSet sorts the entries, so the result doesn't depend on HashMap order. An example
        // result is "[note.txt 6 2]".
        TreeSet<String> items = new TreeSet<String>();
        for (SelectedContent c : ((HashMap<Uri, SelectedContent>) started
                .getSerializableExtra("selected_file")).values()) {
            items.add(c.contentName + " " + c.contentType + " " + c.contentSize);
        }
        return items.toString();
    }

    /** Scrolled to each item in turn, the list draws it in a row showing its name. */
    private static void assertRowsNamed(ListFragment fragment, int nameId) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls row i into place and idle() lets layout run. Subtracting the
            // first visible position then turns the adapter position into a child index.
            list.setSelection(i);
            idle();
            assertEquals(((SelectedContent) list.getItemAtPosition(i)).contentName, ((TextView) list
                    .getChildAt(i - list.getFirstVisiblePosition()).findViewById(nameId)).getText().toString());
        }
    }

    private List<String> historyRows() {
        List<String> rows = new ArrayList<String>();
        // A new helper is opened and closed on each call because waitFor calls this repeatedly
        // while other threads write.
        SQLiteDatabase db = new DictionaryOpenHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT content_source, content_name, from_to_device"
                + " FROM history_record ORDER BY 1, 2", null);
        while (c.moveToNext()) {
            // Each row is formatted as "source name device", for example "0 a.txt Bob".
            rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        db.close();
        return rows;
    }

    /** What the picker's Send hands MainActivity. */
    private static Intent picked(HashMap<Uri, SelectedContent> selection) {
        // These two extras are what MainActivity reads as a return from the picker: the screen it
        // came from and the selection map.
        return new Intent().putExtra("from_which_activity", "FileExplorerTabActivity")
                .putExtra("selected_file", selection);
    }

    private static void pick(HashMap<Uri, SelectedContent> map, String uri, String name,
            long size, int type) {
        SelectedContent content = new SelectedContent();
        content.contentUri = uri;
        content.contentName = name;
        content.contentSize = size;
        content.contentType = type;
        // The map is keyed by Uri.parse of the given string. A plain folder path thus becomes a
        // path-only Uri key.
        map.put(Uri.parse(uri), content);
    }

    /** The next scan tick of the hotspot mode finds these results. */
    private void scanFinds(ScanResult... results) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(results));
        // Advancing the clock 6 seconds reaches the next tick of the hotspot scan. The broadcast
        // then delivers the new results, and the last idle() runs the UI updates.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    private static String base64(String s) {
        // Any '=' is removed from Utils.string2Base64's result, matching how the hotspot SSIDs are
        // built.
        return Utils.string2Base64(s).replace("=", "");
    }

    private static String read(File file) throws Exception {
        // The whole file is read as UTF-8 so it can be compared with the literal that was written.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void aSongWhoseStreamCountsShortArrivesWhole() throws Exception {
        WifiHelper.SOFTAP_IP_SERVER = "127.0.0.1";
        app.getSharedPreferences("share_vlaue", 0).edit().putString("deviceMode", "Alice").commit();
        ActivityController<MainActivity> receiverController =
                Robolectric.buildActivity(MainActivity.class).setup();
        receiverController.get().findViewById(R.id.i_want_receive).performClick();
        idle();
        // A media stream that, like a pipe, counts as available only what it holds so far.
        Uri song = Uri.parse("content://media/external/audio/media/1");
        // SequenceInputStream.available() counts only the current part, 6 bytes of "la la ", while
        // the song is 8 bytes. The receiver must still get all 8 bytes, "la la la".
        shadowOf(app.getContentResolver()).registerInputStream(song, new SequenceInputStream(
                new ByteArrayInputStream("la la ".getBytes()), new ByteArrayInputStream("la".getBytes())));
        app.getSharedPreferences("share_vlaue", 0).edit().putString("deviceMode", "Bob").commit();
        HashMap<Uri, SelectedContent> picked = new HashMap<Uri, SelectedContent>();
        // The song is picked with size 8, the combined length of both parts, and type 4.
        pick(picked, song.toString(), "song.mp3", 8, 4);
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        MainActivity sender = Robolectric.buildActivity(MainActivity.class, picked(picked)).setup().get();
        // The sender's copy of the receiver-only broadcast receiver is removed, as in the first
        // test.
        sender.unregisterReceiver(ReflectionHelpers.getField(sender, "updateReceiverUIBroadcast"));
        String ssid = base64("red") + "-" + base64("Alice");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        scanFinds(scan(ssid, "02:00:00:00:00:a1"));
        ((View) sender.findViewById(R.id.tvDev1).getParent()).performClick();
        shadowOf(wifi).setConnectionInfo(
                new WifiInfo.Builder().setSsid(ssid.getBytes()).setNetworkId(7).build());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        waitFor(() -> historyRows().containsAll(Arrays.asList("0 song.mp3 Bob", "1 song.mp3 Alice")));
        File kuChuan = new File(Environment.getExternalStorageDirectory(), "KuChuan");
        assertEquals("la la la", read(new File(kuChuan, "song.mp3")));
        receiverController.destroy();
    }

    @Test
    public void aFolderArrivingInPiecesIsSavedThenTheCutIsReported() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.i_want_receive).performClick();
        idle();
        Socket sender = connectToReceiver();
        OutputStream out = sender.getOutputStream();
        // As in the cut-short test, a single item is announced, this time with a size of 2.
        out.write(new byte[] {1, 1, 0, 0, 0}); // header: one item
        out.write(Utils.long2ByteArray(2));
        out.write(new byte[4 + 17]); // no sender name, MAC
        // The description uses type 7, the same type the first test gives a folder.
        out.write(new byte[] {3, 1, 'f', 7, 1, 'f'}); // description: folder "f"
        out.write(Utils.long2ByteArray(2));
        out.write(new byte[] {2, 1, 'f'}); // content of "f"
        out.write(new byte[] {1, 1, 'f', 2}); // directory "f"
        out.write(new byte[] {1, 3, 'f'}); // file "f/x", its name in two pieces
        final File kuChuan = new File(Environment.getExternalStorageDirectory(), "KuChuan");
        // The receiver must create the directory before any of its files arrive.
        waitFor(() -> new File(kuChuan, "f").isDirectory());
        Thread.sleep(100); // so the receiver reads the first piece alone
        byte[] size = Utils.long2ByteArray(2);
        // The rest of the name arrives here, and the file must then appear before its size is
        // complete.
        out.write(new byte[] {'/', 'x', 1});
        out.write(size, 0, 4); // and its size in two pieces
        waitFor(() -> new File(kuChuan, "f/x").exists());
        Thread.sleep(100);
        // The second half of the size and then the 2 content bytes "hi" complete the file.
        out.write(size, 4, 4);
        out.write(new byte[] {'h', 'i'});
        // The stream ends with no end mark for the folder. The whole file must be kept, and the
        // cut still reported by toast.
        sender.close(); // before the folder's end mark
        String cutShort = app.getString(R.string.read_data_unenough);
        waitFor(() -> cutShort.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hi", read(new File(kuChuan, "f/x")));
        controller.destroy();
    }

    @Test
    public void theListSenderSendsABigSizeWholeThenEndsUnanswered() throws Exception {
        // Port 0 lets the system pick a free port, and the test connects the thread to that port.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        HashMap<Uri, SelectedContent> picked = new HashMap<Uri, SelectedContent>();
        // 3L << 30 is 3221225472, which is above Integer.MAX_VALUE (2147483647). A size kept in an
        // int would not survive the round trip.
        pick(picked, "file:///sdcard/disc.iso", "disc.iso", 3L << 30, 6);
        UserInfo me = new UserInfo();
        me.nickName = "Bob";
        SendMessageThread thread = new SendMessageThread(new Socket("127.0.0.1", listener.getLocalPort()),
                picked, me, null, null, null);
        final Throwable[] died = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        thread.start();
        Socket receiver = listener.accept();
        receiver.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(receiver.getInputStream());
        in.readFully(new byte[1 + 4 + 4 + 3 + 1 + 23 + 1 + 1 + 8]); // flag, count, name, uri, type, name
        byte[] size = new byte[8];
        in.readFully(size);
        assertEquals(3L << 30, Utils.byteArray2Long(size)); // read as ReceiveFileThread reads a size
        // Shutting down output gives the sender end-of-stream instead of a reply. Within 5 seconds
        // it must finish without throwing.
        receiver.shutdownOutput(); // no address comes back
        thread.join(5000);
        assertEquals(false, thread.isAlive());
        assertEquals(null, died[0]);
        receiver.close();
        listener.close();
    }

    @Test
    public void continuingToAReceiverNotListeningSaysTheConnectionFailed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // run() is called directly, so the failed connection attempt completes on the test thread.
        // idle() then shows the toast it posted.
        new ContinueSendingFileThread(main, null, "127.0.0.1", null).run(); // nothing listens on 4545
        idle();
        assertEquals(app.getString(R.string.p2p_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLanListenerLetsGoOfItsPortOnceItHasHeardSomeone() throws Exception {
        // The listener runs on its own thread so that the test can watch it end.
        Thread listening = new Thread(new MulticastSocketClient());
        listening.start();
        MulticastSocket out = new MulticastSocket();
        out.setTimeToLive(0); // looped back to this machine only
        byte[] announcement = "Dave_10.0.0.8".getBytes();
        long end = System.currentTimeMillis() + 20000;
        // The announcement is resent every 50 ms until the listener thread ends or 20 seconds
        // pass.
        while (listening.isAlive() && System.currentTimeMillis() < end) {
            out.send(new DatagramPacket(announcement, announcement.length,
                    InetAddress.getByName("239.255.255.250"), 1900));
            listening.join(50);
        }
        out.close();
        assertEquals(false, listening.isAlive());
        // Binding the same port fails with a BindException if the listener still held its socket.
        // Success shows the port was released.
        new DatagramSocket(1900).close(); // "Address already in use" while the listener holds it
    }
}
