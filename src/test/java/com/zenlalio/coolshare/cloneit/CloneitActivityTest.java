/*
 * Robolectric tests of the phone-clone flow, in which one process plays both the old phone, which
 * sends, and the new phone, which receives. Fake providers supply contacts and media, and the P2p
 * shadow captures the DNS-SD listener so a test can announce the new phone. connect then feeds
 * each screen a formed Wi-Fi Direct group. connectPhones builds the whole scene and checks the
 * category counts; cloneRows and preview drive the new phone's screen, while waitFor polls until
 * the socket threads finish. The static sockets in SingletonServerSocket and SingletonSocket are
 * shared by both sides, and closeSockets resets them after every case.
 */
package com.zenlalio.coolshare.cloneit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenlalio.coolshare.Steps.idle;
import static com.zenlalio.coolshare.Steps.waitFor;
import static com.zenlalio.coolshare.Steps.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.DnsSdServiceResponseListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdTxtRecordListener;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.android.backup.vcard.ContactsTestProvider;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.Steps;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Config installs P2p in place of Robolectric's own WifiP2pManager shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloneitActivityTest.P2p.class)
public class CloneitActivityTest {
    /** Robolectric's Wi-Fi Direct plus the discovery calls it leaves out; keeps the DNS-SD listener. */
    @Implements(WifiP2pManager.class)
    public static class P2p extends ShadowWifiP2pManager {
        /**
         * Static so the test can reach the listener a screen registered; each registration
         * replaces the previous one, so it holds the last screen's listener.
         */
        static DnsSdServiceResponseListener services;

        /**
         * These discovery and service calls do nothing and never call back their ActionListener,
         * so neither success nor failure is ever reported to the screen.
         */
        @Implementation protected void discoverPeers(Channel c, ActionListener l) {}
        @Implementation protected void stopPeerDiscovery(Channel c, ActionListener l) {}
        @Implementation protected void discoverServices(Channel c, ActionListener l) {}
        @Implementation protected void addLocalService(Channel c, WifiP2pServiceInfo i, ActionListener l) {}
        @Implementation protected void removeLocalService(Channel c, WifiP2pServiceInfo i, ActionListener l) {}
        @Implementation protected void addServiceRequest(Channel c, WifiP2pServiceRequest r, ActionListener l) {}
        @Implementation protected void removeServiceRequest(Channel c, WifiP2pServiceRequest r, ActionListener l) {}
        @Implementation protected void setDnsSdResponseListeners(Channel c, DnsSdServiceResponseListener s,
                DnsSdTxtRecordListener t) {
            services = s;
        }
    }

    /** MediaStore with one song (row 5), one video (row 6) and one photo, a file on the storage. */
    public static class Media extends Steps.QueryProvider {
        /**
         * The song and clip contents are what the new phone must end up with byte for byte.
         */
        static final byte[] SONG = "la la la".getBytes(), CLIP = "clip".getBytes();
        /**
         * The photo is served as a real file on the storage, written by connectPhones, not as a
         * registered stream.
         */
        static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 0, (byte) 0x80, 10, 13, (byte) 0xFF, (byte) 0xD9};
        /** The song's listed size and the photo's folder; a case may change them before connectPhones. */
        static long songSize = SONG.length;
        /**
         * Read on every query and by photo(), so a change takes effect at the next listing.
         */
        static String photoFolder = "DCIM/Camera";
        /** The song and video streams handed out and not yet closed. */
        static final Set<InputStream> unclosed = ConcurrentHashMap.newKeySet();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // the photos are asked for as the picker does: all columns, the path in _data
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_data"});
            // The Uri path picks the row, with audio tested first. For example, the audio content
            // Uri's path contains audio, which gives song.mp3 with _id 5. A path matching none of
            // the three leaves values null and gets an empty cursor.
            String path = uri.getPath();
            Map<String, Object> values = path.contains("audio") ? Map.of("_display_name", "song.mp3", "artist", "Ann",
                    "album_id", 1, "_size", songSize, "_id", 5)
                    : path.contains("video") ? Map.of("_display_name", "clip.mp4", "duration", 1000,
                    "_size", CLIP.length, "_id", 6)
                    : path.contains("images") ? Map.of("_data", photo().getPath()) : null;
            if (values != null) {
                // Each requested column takes the map's value for its name, or null when the map
                // lacks that key, so a projection asking for an unlisted column gets a null cell
                // rather than an error.
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = values.get(cursor.getColumnName(i));
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        static File photo() {
            // Rebuilt from photoFolder on each call, so the query's _data and the file
            // connectPhones writes agree after a case changes the folder.
            return new File(Environment.getExternalStorageDirectory(), photoFolder + "/photo.jpg");
        }

        static InputStream open(byte[] bytes) {
            // close only removes the stream from unclosed; a ByteArrayInputStream's close has no
            // other effect, so reads still work after it.
            InputStream in = new ByteArrayInputStream(bytes) {
                @Override public void close() { unclosed.remove(this); }
            };
            unclosed.add(in);
            return in;
        }
    }

    /**
     * Both phones share this one application context, with its providers, package manager and
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File storage;
    /**
     * Set by connectPhones and read by cloneRows for the old phone's send bar.
     */
    private ActivityController<CloneitActivity> oldPhone;

    @Test
    public void newPhoneAsksForContactsAndMusicAndReceivesExactlyThem() throws Exception {
        CloneitActivity newPhone = connectPhones();
        FileExplorerTabActivity preview = preview(newPhone, 3);
        // The music tab fills from the old phone's reply, so its list is polled for rather than
        // read at once.
        waitFor(() -> preview.findViewById(R.id.audio_path_list) != null);
        ListView songs = (ListView) preview.findViewById(R.id.audio_path_list);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("song.mp3", ((AudioInfo) songs.getAdapter().getItem(0)).audioName);
        // the Apps tab asks the old phone for the app's icon, which lands on the row tagged by its path
        ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.topbar_mini_tab)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> preview.findViewById(R.id.app_path_list) != null);
        GridView apps = (GridView) preview.findViewById(R.id.app_path_list);
        // The row is tagged with the apk's path on the old phone. A drawable whose created-from
        // resource id is -1 was not loaded from a resource, so the received icon has replaced the
        // row's resource icon.
        String apk = new File(storage, "game.apk").getPath();
        waitFor(() -> apps.findViewWithTag(apk) != null
                && shadowOf(((ImageView) apps.findViewWithTag(apk)).getDrawable()).getCreatedFromResId() == -1);

        // the new phone counts only the two chosen categories: its bar too ends at 100
        assertEquals("[Ann, Bob, song.mp3]", Arrays.toString(cloneRows(newPhone, 0, 3)));
        // Received files, contacts included, land flat in KuChuan under the storage root; each
        // contact becomes a vCard file named after the person.
        File kuchuan = new File(storage, "KuChuan");
        assertArrayEquals(Media.SONG, Files.readAllBytes(new File(kuchuan, "song.mp3").toPath()));
        for (String name : new String[] {"Ann", "Bob"}) {
            String vcard = new String(Files.readAllBytes(new File(kuchuan, name).toPath()), "UTF-8");
            assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("FN:" + name));
        }
    }

    @Test
    public void newPhoneClonesAllFiveCategoriesPhotosByteForByte() throws Exception {
        // Rows 0 to 4 are Contacts, Apps, Photos, Music and Videos, as the counts in connectPhones
        // show; the apk is saved under its package name rather than as game.apk.
        assertEquals("[Ann, Bob, clip.mp4, com.example.game.apk, photo.jpg, song.mp3]",
                Arrays.toString(cloneRows(connectPhones(), 0, 1, 2, 3, 4)));
        assertArrayEquals(Media.PHOTO, Files.readAllBytes(new File(storage, "KuChuan/photo.jpg").toPath()));
        // the old phone closes each file it has sent, not only the last
        waitFor(() -> Media.unclosed.isEmpty());
    }

    /** A photo deep in folders with Chinese names: its file:// URI is longer than 255 bytes. */
    @Test
    public void newPhoneClonesAPhotoWhoseUriIsOver255Bytes() throws Exception {
        String name = "二零一四年夏天全家一起去海边旅行时拍的照片和视频都放在这里";
        Media.photoFolder = "DCIM/" + name + "/" + name + "/" + name;
        // Only row 2, Photos, is cloned, so KuChuan holds just the photo.
        assertEquals("[photo.jpg]", Arrays.toString(cloneRows(connectPhones(), 2)));
        assertTrue(("file://" + Media.photo().getPath()).getBytes("UTF-8").length > 255);
        assertArrayEquals(Media.PHOTO, Files.readAllBytes(new File(storage, "KuChuan/photo.jpg").toPath()));
    }

    /**
     * A 3 GB song is listed at its size; the old phone fails to read it after its first bytes and
     * drops the connection, and the new phone's receiving ends with what came.
     */
    @Test
    public void newPhoneListsASongOver2GbAndStopsWhenTheOldPhoneDropsInsideIt() throws Exception {
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so a size held in an int would
        // wrap; the assertion on audioSize checks that the full long reaches the new phone's list.
        Media.songSize = 3_000_000_000L;
        CloneitActivity newPhone = connectPhones();
        // This replaces the supplier connectPhones registered for song row 5. It yields the eight
        // song bytes, and after that every read throws IOException.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 5),
                () -> new SequenceInputStream(new ByteArrayInputStream(Media.SONG), new InputStream() {
                    @Override public int read() throws IOException { throw new IOException("read error"); }
                }));
        ListView categories = (ListView) newPhone.findViewById(R.id.category_list);
        FileExplorerTabActivity preview = preview(newPhone, 3);
        waitFor(() -> preview.findViewById(R.id.audio_path_list) != null);
        assertEquals(3_000_000_000L, ((AudioInfo) ((ListView) preview.findViewById(R.id.audio_path_list)).getAdapter().getItem(0)).audioSize);

        // Only Music is picked; performItemClick takes the row's view, its position and its id.
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        newPhone.findViewById(R.id.start_cloneit).performClick();
        // The new phone's socket closing marks that its receiving has ended after the drop.
        waitFor(() -> ((Socket) ReflectionHelpers.getStaticField(SingletonSocket.class, "socket")).isClosed());
        assertArrayEquals(Media.SONG, Files.readAllBytes(new File(storage, "KuChuan/song.mp3").toPath()));
        // The bar stays below 100 because only 8 of the listed 3,000,000,000 bytes arrived.
        assertTrue(((ProgressBar) newPhone.findViewById(R.id.receive_file_progress_bar)).getProgress() < 100);
    }

    /** Without storage the new phone's photo preview says so, from the screen's thread. */
    @Test
    public void photoPreviewWithoutStorageSaysSo() throws Exception {
        CloneitActivity newPhone = connectPhones();
        // Storage is removed only after connecting, so the clone screens' setup still saw it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        preview(newPhone, 2);
        // The toast is matched by its exact text; waitFor lets the message posted back to the main
        // thread run.
        waitFor(() -> "暂无外部存储".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The new phone asks before the old phone listens, and the old phone's first wait for it fails;
     * both ask again and are connected.
     */
    @Test
    public void phonesConnectWhenAskingAgainAfterAFailedFirstTry() throws Exception {
        // No listener exists yet, so this first request by address yields null rather than a
        // socket.
        assertNull(SingletonSocket.getSocket(InetAddress.getByName("127.0.0.1")));
        // getServerSocket blocks while it waits, so it runs on its own thread and its result is
        // taken from the FutureTask.
        FutureTask<Socket> first = new FutureTask<>(SingletonServerSocket::getServerSocket);
        new Thread(first).start();
        waitFor(() -> ReflectionHelpers.getStaticField(SingletonServerSocket.class, "serverSocket") != null);
        // Closing the listener while it waits makes this first wait end with null.
        SingletonServerSocket.close();
        assertNull(first.get(5, TimeUnit.SECONDS));
        FutureTask<Socket> second = new FutureTask<>(SingletonServerSocket::getServerSocket);
        new Thread(second).start();
        // The second listener must be open before the new phone asks again, or the request would
        // find nothing listening.
        waitFor(() -> {
            ServerSocket listener = ReflectionHelpers.getStaticField(SingletonServerSocket.class, "serverSocket");
            return listener != null && !listener.isClosed();
        });
        Socket newPhone = SingletonSocket.getSocket();
        assertTrue(newPhone != null && newPhone.isConnected() && !newPhone.isClosed());
        Socket oldPhone = second.get(5, TimeUnit.SECONDS);
        // The old phone's socket comes from the second wait, connected to the new phone's socket.
        assertTrue(oldPhone != null && oldPhone.isConnected());
    }

    /**
     * The old phone holds two contacts, one app, one photo, one song and one video. Both phones
     * open the clone from the home screen's side menu; the old phone then finds the new phone,
     * which shows the old phone's list.
     */
    private CloneitActivity connectPhones() throws Exception {
        // Mounted storage comes first because the photo, the apk and KuChuan all live under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ContactsTestProvider.register();
        // Two contacts give Contacts a count of 2 and become two vCard files on the new phone.
        addContact("Ann", "111");
        addContact("Bob", "222");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Song row 5 and video row 6 are served through Media.open, so each stream's closing is
        // tracked in unclosed.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 5), () -> Media.open(Media.SONG));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 6), () -> Media.open(Media.CLIP));
        Media.photo().getParentFile().mkdirs();
        Files.write(Media.photo().toPath(), Media.PHOTO);
        // The game is the only non-system package, which gives Apps its count of 1; its apk file
        // holds the three bytes of apk.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "2.0";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = write(new File(storage, "game.apk"), "apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        // both phones are this process: its own package counts as preinstalled
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // The model name is stored under deviceMode in share_vlaue, and the assertion on
        // device_model shows the clone screen reads it from there.
        app.getSharedPreferences("share_vlaue", 0).edit().putString("deviceMode", "Zed").commit();

        // old phone: the clone screen from the side menu, "I am the old phone", finds the new phone
        ActivityController<CloneitActivity> menuClone = Robolectric.buildActivity(CloneitActivity.class, phoneCloneFromHomeScreen()).setup();
        assertEquals("Zed", ((TextView) menuClone.get().findViewById(R.id.device_model)).getText().toString());
        // The click starts another CloneitActivity whose Intent is replayed to build the old
        // phone's screen; the menu screen is paused and stopped first.
        menuClone.get().findViewById(R.id.i_new_phone).performClick();
        Intent iNewPhone = shadowOf(menuClone.get()).getNextStartedActivity();
        menuClone.pause().stop();
        oldPhone = Robolectric.buildActivity(CloneitActivity.class, iNewPhone).setup();
        WifiP2pDevice newPhoneDevice = new WifiP2pDevice();
        newPhoneDevice.deviceAddress = "02:00:00:00:00:02";
        newPhoneDevice.deviceName = "New phone";
        // Calling the captured listener as a discovery result would fills tvDev1 with the new
        // phone's name once idle runs the update.
        P2p.services.onDnsSdServiceAvailable("_wificloneit", "_presence._tcp.local.", newPhoneDevice);
        idle();
        assertEquals("New phone", ((TextView) oldPhone.get().findViewById(R.id.tvDev1)).getText().toString());
        oldPhone.get().findViewById(R.id.tvDev1Layout).performClick();
        // The old phone is group owner with no owner address, so it listens; serverSocket becomes
        // non-null once the listener exists.
        connect(oldPhone.get(), true, null);
        waitFor(() -> ReflectionHelpers.getStaticField(SingletonServerSocket.class, "serverSocket") != null);
        // The old phone is paused only after its listener is up, so the sending side is already
        // waiting when the new phone connects.
        oldPhone.pause();

        // new phone: the same route, shows the old phone's list with its five counts
        CloneitActivity newPhone = Robolectric.buildActivity(CloneitActivity.class, phoneCloneFromHomeScreen()).setup().get();
        // The new phone joins as a client of an owner at loopback, which reaches the old phone's
        // listener in this same process.
        connect(newPhone, false, InetAddress.getByName("127.0.0.1"));
        ListView categories = (ListView) newPhone.findViewById(R.id.category_list);
        // The adapter is set only after the old phone's list arrives, so it is polled for.
        waitFor(() -> categories.getAdapter() != null);
        // populateItems lays out the ListView's rows so getChildAt returns them without a real
        // layout pass.
        shadowOf(categories).populateItems();
        StringBuilder counts = new StringBuilder();
        // Nine categories are listed; the four after Videos have no data here and count 0.
        for (int i = 0; i < 9; i++) {
            counts.append(((TextView) categories.getChildAt(i).findViewById(R.id.category_name)).getText()).append(' ')
                    .append(((TextView) categories.getChildAt(i).findViewById(R.id.category_count)).getText()).append(", ");
        }
        assertEquals("Contacts 2, Apps 1, Photos 1, Music 1, Videos 1, SMS 0, MMS 0, Call log 0, System settings 0, ",
                counts.toString());

        return newPhone;
    }

    /** The new phone picks these rows and starts; both phones' bars end at 100. Returns what the new phone saved. */
    /** The new phone's preview of category row n, opened by a long press, on its tab n. */
    private FileExplorerTabActivity preview(CloneitActivity newPhone, int n) {
        ListView categories = (ListView) newPhone.findViewById(R.id.category_list);
        // The long-press listener is called directly with row n's view, position and id; the
        // Intent it starts is then replayed to build the preview screen.
        categories.getOnItemLongClickListener().onItemLongClick(categories, categories.getChildAt(n), n, n);
        FileExplorerTabActivity preview = Robolectric.buildActivity(FileExplorerTabActivity.class,
                shadowOf(newPhone).getNextStartedActivity()).setup().get();
        idle();
        ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.topbar_mini_tab)).getChildAt(0)).getChildAt(n).performClick();
        return preview;
    }

    /**
     * Clicks each given row to pick it, starts the clone, and waits until both bars are at 100 and
     * the new phone's socket is closed. For example, rows 0 and 3 give [Ann, Bob, song.mp3].
     */
    private String[] cloneRows(CloneitActivity newPhone, int... rows) throws Exception {
        ListView categories = (ListView) newPhone.findViewById(R.id.category_list);
        for (int row : rows) {
            categories.performItemClick(categories.getChildAt(row), row, row);
        }
        newPhone.findViewById(R.id.start_cloneit).performClick();
        ProgressBar sent = (ProgressBar) oldPhone.get().findViewById(R.id.send_file_progress_bar);
        ProgressBar received = (ProgressBar) newPhone.findViewById(R.id.receive_file_progress_bar);
        // the new phone's side ends when the old phone has sent the chosen files
        waitFor(() -> sent.getProgress() == 100 && received.getProgress() == 100
                && ((Socket) ReflectionHelpers.getStaticField(SingletonSocket.class, "socket")).isClosed());
        // list returns null if KuChuan was never made; sorting fixes the order, which File.list
        // does not promise.
        String[] saved = new File(storage, "KuChuan").list();
        Arrays.sort(saved);
        return saved;
    }

    /** Home screen, side menu, Phone clone: the Intent it starts; the home screen ends if it finished. */
    private Intent phoneCloneFromHomeScreen() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = ((ListFragment) home.get().getFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Row 2 of the side menu is Phone clone; getView builds a fresh row to pass as the clicked
        // view.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        home.pause().stop();
        // The home screen is destroyed only if the click made it finish; the started Intent stays
        // recorded on its shadow either way.
        if (home.get().isFinishing()) {
            home.destroy();
        }
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /**
     * The two sockets are one per process: closed, and made anew for a later run in this JVM; the
     * media's song size, photo folder and open streams are set back too.
     */
    @After
    public void closeSockets() throws Exception {
        // The Media statics are reset first, so a case that changed the song size or photo folder
        // cannot affect the next one.
        Media.songSize = Media.SONG.length;
        Media.photoFolder = "DCIM/Camera";
        Media.unclosed.clear();
        // The accepted socket is closed on its own because closing a ServerSocket does not close
        // connections it already accepted.
        SingletonServerSocket.close();
        Socket accepted = ReflectionHelpers.getStaticField(SingletonServerSocket.class, "socket");
        if (accepted != null) {
            accepted.close();
        }
        // Clearing both fields lets the next getServerSocket make a new listener and accept anew.
        ReflectionHelpers.setStaticField(SingletonServerSocket.class, "serverSocket", null);
        ReflectionHelpers.setStaticField(SingletonServerSocket.class, "socket", null);
        SingletonSocket.close();
        // SingletonSocket's field gets a new unconnected Socket rather than null, the state a
        // later run in this JVM starts from.
        ReflectionHelpers.setStaticField(SingletonSocket.class, "socket", new Socket());
    }

    /** The P2P group is formed: this phone's connection info, then the connection broadcast. */
    private void connect(CloneitActivity phone, boolean groupOwner, InetAddress owner) {
        // groupFormed with isGroupOwner sets the phone's role; groupOwnerAddress is what a client
        // connects to, and it is null for the owner.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = groupOwner;
        info.groupOwnerAddress = owner;
        // The info is set for the phone's own mChannel, so it is what a connection-info request on
        // that channel gets back.
        shadowOf((WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE))
                .setConnectionInfo(ReflectionHelpers.getField(phone, "mChannel"), info);
        // The CONNECTED Wi-Fi Direct NetworkInfo marks the group as up; idle delivers the
        // broadcast to the screen's receiver.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        idle();
    }

    private void addContact(String name, String phone) {
        // An empty raw contact is inserted and its parsed id attaches a name row and a phone row;
        // data1 holds the value, and data2 is 2 on both rows.
        long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        for (String[] row : new String[][] {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}}) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, row[0]);
            values.put("data1", row[1]);
            values.put("data2", 2);
            app.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }
}
