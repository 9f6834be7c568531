/*
 * Drives the picker activity's contacts, apps, photos, music and video tabs under Robolectric and
 * checks what each tab ticks in the activity's selection map and shows in the title bar. Media
 * data comes from MediaProvider, which is registered for the MediaStore authority and returns rows
 * the test stored per Uri. Each test opens the activity, taps a tab by index, then idles the main
 * looper until the tab's background loading makes its content frame visible. Only then are lists
 * and adapters read. The stored rows are static and shared by all tests, so setUp empties them and
 * registers the provider again before each test.
 */
package com.zenlalio.coolshare.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlalio.android.backup.vcard.ContactsTestProvider;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.Steps;
import com.zenlalio.coolshare.contactexplorer.ContactFragment;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.photoexplorer.PhotoFragment;
import com.zenlalio.coolshare.photoexplorer.PhotoInfo;
import com.zenlalio.coolshare.photoexplorer.PhotoListAdapter;
import com.zenlalio.coolshare.photoexplorer.PhotoViewInteractionHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PickerTabsTest {
    /** Serves the rows the test put under a content Uri, in the order of the tab's projection. */
    public static class MediaProvider extends Steps.QueryProvider {
        /**
         * Keyed by the exact Uri a tab queries. It is static so tests can fill it before the
         * activity exists, which also means it outlives a test unless cleared.
         */
        static final Map<Uri, List<Object[]>> ROWS = new HashMap<>();

        static void add(Uri uri, Object... row) {
            // Rows are kept in call order and query returns them in that order, so the second add
            // for a Uri is the second row the tab receives.
            ROWS.computeIfAbsent(uri, u -> new ArrayList<>()).add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Row values must line up with the projection the tab passes, and a null projection
            // falls back to a single "_data" column. Selection, arguments and sort order are
            // ignored, so every stored row for the Uri is returned.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_data"});
            // A Uri with nothing stored yields an empty cursor rather than null, which is how a
            // tab ends up with zero rows.
            ROWS.getOrDefault(uri, new ArrayList<>()).forEach(cursor::addRow);
            return cursor;
        }
    }

    @Before
    public void setUp() {
        // Keeps one test's rows from leaking into the next through the static map.
        MediaProvider.ROWS.clear();
        // Registered under MediaStore.AUTHORITY, so queries on the MediaStore audio, video and
        // image Uris reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Storage is mounted by default. Tests that need the unmounted case switch it off
        // themselves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the tab's worker threads have given the view that visibility. */
    private static void await(View view, int visibility) throws InterruptedException {
        // Gives up after 4000 rounds of 5 ms, roughly 20 s of sleeping. Each round idles the main
        // looper so results posted by worker threads get applied and can change the visibility.
        for (int i = 0; i < 4000 && view.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle flushes work posted in the same round the visibility changed, such as
        // adapter updates. If time ran out, the assert then reports the actual visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(visibility, view.getVisibility());
    }

    /** Opens the picker as MainActivity does and taps tab number index. */
    private static FileExplorerTabActivity openTab(int index, int contentFrame) throws InterruptedException {
        // setup() runs create, start and resume. The idle then lets posted startup work finish
        // before the tab bar is read.
        FileExplorerTabActivity picker = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab buttons are the children of the first child of topbar_mini_tab. The tests use
        // index 0 for contacts, 1 apps, 2 photos, 3 music and 4 video.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.topbar_mini_tab)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // The test waits on the content frame because it turns visible only once the tab has
        // loaded.
        await(picker.findViewById(contentFrame), View.VISIBLE);
        return picker;
    }

    /** Taps the item at position as the user does; the adapter binds it first. */
    private static void tap(AbsListView list, int position) {
        // No layout pass has placed list children here, so the item view is bound directly by the
        // adapter and handed to the click, as a real tap would pass the shown view.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    private static String counts(FileExplorerTabActivity picker) {
        // Produces "title, subtitle", for example "1 item selected, Total 2 items" with one of two
        // items ticked.
        return ((TextView) picker.findViewById(R.id.topbar_title)).getText() + ", "
                + ((TextView) picker.findViewById(R.id.topbar_subtitle)).getText();
    }

    /** Ticks the second of total items, then taps select all and clear all. */
    private static void tickSelectAllClearAll(int tab, int frame, int listId, int total, Uri second,
            int type) throws Exception {
        FileExplorerTabActivity picker = openTab(tab, frame);
        AbsListView list = (AbsListView) picker.findViewById(listId);
        // Every served row must be listed, for example two music rows give a count of 2.
        assertEquals(total, list.getAdapter().getCount());
        // Position 1 is the second row, whose Uri the caller passes as second.
        tap(list, 1);
        // The selection map is keyed by content Uri, and its entry carries the content type.
        assertEquals(type, picker.getmSelectMap().get(second).contentType);
        assertEquals("1 item selected, Total " + total + " items", counts(picker));
        // With only one item ticked, the batch button selects all. Pressed again with everything
        // ticked, it clears all.
        picker.findViewById(R.id.topbar_batch_op).performClick();
        assertEquals(total, picker.getmSelectMap().size());
        assertEquals(total + " items selected, Total " + total + " items", counts(picker));
        picker.findViewById(R.id.topbar_batch_op).performClick();
        assertTrue(picker.getmSelectMap().isEmpty());
    }

    @Test
    public void musicAndVideoTabsTickOneThenSelectAllAndClearAll() throws Exception {
        Uri music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The values follow the order of the music tab's projection.
        MediaProvider.add(music, "a.mp3", "Ann", 1L, 30L, 7L); // name, artist, album, size, id
        MediaProvider.add(music, "b.mp3", "<unknown>", 1L, 40L, 8L);
        // The ticked item's key is the audio Uri with the id of the second row, 8, appended.
        tickSelectAllClearAll(3, R.id.audio_content_frame, R.id.audio_path_list, 2,
                Uri.withAppendedPath(music, "8"), SelectedContent.TYPE_MUSIC);
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The video tab's columns come in a different order, so the id of the second row is 4 and
        // its key ends in "4".
        MediaProvider.add(video, "a.mp4", 1000L, 3L, 50L); // name, duration, id, size
        MediaProvider.add(video, "b.mp4", 2000L, 4L, 60L);
        tickSelectAllClearAll(4, R.id.video_content_frame, R.id.video_path_list, 2,
                Uri.withAppendedPath(video, "4"), SelectedContent.TYPE_VIDEOS);
    }

    @Test
    public void appsTabListsInstalledAppsAndTicksOne() throws Exception {
        for (String name : new String[] {"one", "two"}) {
            // Each fake package gets a real 12-byte file as its sourceDir. The apps tab keys a
            // ticked app by the file Uri of that path.
            File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".apk");
            FileOutputStream out = new FileOutputStream(apk);
            out.write(new byte[12]);
            out.close();
            PackageInfo info = new PackageInfo();
            info.packageName = "org.example." + name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.nonLocalizedLabel = name;
            // Adds the package to Robolectric's package manager, so the apps tab lists it next to
            // the package under test.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // the picker itself is a user app too, and sorts first ("CoolShare", "one", "two")
        tickSelectAllClearAll(1, R.id.app_content_frame, R.id.app_path_list, 3,
                Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "one.apk")),
                SelectedContent.TYPE_APPLICATIONS);
    }

    @Test
    public void emptyMusicTabShowsItsEmptyViewUntilStorageIsMountedWithMusic() throws Exception {
        // With no music rows, the tab opens showing its empty view.
        FileExplorerTabActivity picker = openTab(3, R.id.audio_content_frame);
        View empty = picker.findViewById(R.id.audio_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Adding a row alone changes nothing on screen. The media-mounted broadcast makes the tab
        // query again, after which the frame shows and the empty view hides.
        MediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", "Ann", 1L, 30L, 7L);
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        await(picker.findViewById(R.id.audio_content_frame), View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        tap((AbsListView) picker.findViewById(R.id.audio_path_list), 0);
        // A single listed item makes the total read "1 item" rather than "items".
        assertEquals("1 item selected, Total 1 item", counts(picker));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void photosTabTicksAFolderByLongPressAndOpensItToTickPhotos() throws Exception {
        // Both photos share one folder, so the photos tab first shows a single folder cell named
        // after the folder's last path segment, holding 2 photos.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Image rows carry only the file path.
        MediaProvider.add(images, new File(camera, "a.jpg").getPath());
        MediaProvider.add(images, new File(camera, "b.jpg").getPath());
        Uri b = Uri.fromFile(new File(camera, "b.jpg"));
        FileExplorerTabActivity picker = openTab(2, R.id.photo_content_frame);
        GridView grid = (GridView) picker.findViewById(R.id.photo_path_list);
        assertEquals(1, grid.getAdapter().getCount());
        View folder = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", text(folder, R.id.image_folder_name));
        assertEquals("2", text(folder, R.id.image_count));

        // A long press on a folder's checkbox area ticks every photo in it, giving 2 map entries.
        // The title still counts folders, so it reads "1 item selected, Total 1 item". A second
        // long press unticks them all.
        folder.findViewById(R.id.photo_folder_checkbox_area).performLongClick();
        assertEquals(2, picker.getmSelectMap().size());
        assertEquals(SelectedContent.TYPE_PICTURES, picker.getmSelectMap().get(b).contentType);
        assertEquals("1 item selected, Total 1 item", counts(picker));
        folder.findViewById(R.id.photo_folder_checkbox_area).performLongClick();
        assertTrue(picker.getmSelectMap().isEmpty());

        // A plain click opens the folder, and the grid switches to its two photos.
        folder.findViewById(R.id.photo_folder_checkbox_area).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping cell 1 ticks b.jpg. Its key is the file Uri, and its stored contentUri parses
        // back to the same Uri.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(b, Uri.parse(picker.getmSelectMap().get(b).contentUri));
        assertEquals("1 item selected, Total 2 items", counts(picker));
        // Inside the folder the batch button toggles between both photos ticked and none.
        picker.findViewById(R.id.topbar_batch_op).performClick();
        assertEquals("2 items selected, Total 2 items", counts(picker));
        picker.findViewById(R.id.topbar_batch_op).performClick();
        assertTrue(picker.getmSelectMap().isEmpty());
    }

    @Test
    public void photosTabWithoutStorageSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The toast is shown by asynchronous work, so waitFor polls until one exists before its
        // text is compared.
        Robolectric.buildActivity(FileExplorerTabActivity.class).setup(); // opens on the photos tab
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("\u6682\u65e0\u5916\u90e8\u5b58\u50a8", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedPhotoCellShowsItsCheckboxAlsoInARecycledCell() throws Exception {
        // The adapter under test is built by hand, so whatever the tab loaded does not matter.
        // Only its fragment and grid are borrowed.
        FileExplorerTabActivity picker = openTab(2, R.id.photo_content_frame);
        PhotoFragment photos = (PhotoFragment) picker.getFragmentManager().findFragmentByTag("Tab 2");
        GridView grid = (GridView) picker.findViewById(R.id.photo_path_list);
        PhotoInfo plain = new PhotoInfo();
        PhotoInfo picked = new PhotoInfo();
        picked.Selected = true;
        // Two entries: the first unselected, the second marked Selected.
        PhotoListAdapter adapter = new PhotoListAdapter(picker, 0, Arrays.asList(plain, picked),
                new PhotoViewInteractionHub(photos), grid);
        View cell = adapter.getView(0, null, grid);
        // The unselected cell hides its checkbox.
        assertEquals(View.GONE, cell.findViewById(R.id.photo_checkbox).getVisibility());
        // The same view is passed back as convertView for the selected entry, so the adapter must
        // set the checkbox visibility on reuse in both directions, not only when it creates a
        // view.
        assertEquals(View.VISIBLE, adapter.getView(1, cell, grid).findViewById(R.id.photo_checkbox).getVisibility());
    }

    /**
     * Inserts a raw contact, then a name row and a phone row for it. The second insert reuses the
     * same ContentValues, keeping RAW_CONTACT_ID while MIMETYPE and DATA1 are replaced and DATA2
     * is added. The returned raw contact id is what the vCard file name is built from.
     */
    private static long addContact(String name, String phone) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.Data.DATA1, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.Data.DATA1, phone);
        row.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
        return id;
    }

    @Test
    public void contactsTabGroupsByPinyinLetterAndTicksAContactAsVcf() throws Exception {
        // Makes ContactsContract Uris resolve to a test provider, so the inserts below land
        // somewhere the contacts tab can read.
        ContactsTestProvider.register();
        addContact("\u5f20\u4e09", "111"); // Zhang San
        long bob = addContact("Bob", "222");
        addContact("\u767d", "333"); // Bai, sorts before Bob by its pinyin
        FileExplorerTabActivity picker = openTab(0, R.id.contact_content_frame);
        ExpandableListView list = (ExpandableListView) picker.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Three contacts fall into two letter groups, B holding two contacts and Z holding one.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("B", text(adapter.getGroupView(0, true, null, list), R.id.group_name));
        assertEquals("Z", text(adapter.getGroupView(1, true, null, list), R.id.group_name));
        // Child 1 of group B is Bob, so child 0 is the other B contact.
        assertEquals("Bob", text(adapter.getChildView(0, 1, false, null, list), R.id.contact_name));

        // touching "Z" on the letter strip ("#", "A" ... "Z", 10 px each) pops the letter up
        View strip = picker.findViewById(R.id.assort);
        // The strip is laid out 270 px tall, with 27 bands of 10 px. y = 265 lies in the last
        // band, 260 to 270, which is "Z".
        strip.layout(0, 0, 20, 270);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 265, 0));
        ContactFragment contacts = (ContactFragment) picker.getFragmentManager().findFragmentByTag("Tab 0");
        assertEquals("Z", text(contacts.getPopupWindow().getContentView(), R.id.content));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 265, 0));
        // Lifting the finger dismisses the popup and drops the fragment's reference to it.
        assertEquals(null, contacts.getPopupWindow());

        // Flat position 2 is Bob: header B at 0, the other B contact at 1, Bob at 2. The tap
        // writes a vCard named from the name plus the raw contact id at the storage root, and
        // ticks the file Uri of that vCard.
        list.performItemClick(adapter.getChildView(0, 1, false, null, list), 2, 0);
        File vcf = new File(Environment.getExternalStorageDirectory(), "Bob" + bob + ".vcf");
        SelectedContent picked = picker.getmSelectMap().get(Uri.fromFile(vcf));
        assertEquals(SelectedContent.TYPE_CONTACTS, picked.contentType);
        String card = new String(Files.readAllBytes(vcf.toPath()), "UTF-8");
        assertTrue(card, card.startsWith("BEGIN:VCARD") && card.contains("Bob") && card.contains("222"));
        // The total counts contacts (3), not groups.
        assertEquals("1 item selected, Total 3 items", counts(picker));
        // A second tap unticks Bob and deletes the vCard file.
        list.performItemClick(adapter.getChildView(0, 1, false, null, list), 2, 0);
        assertTrue(picker.getmSelectMap().isEmpty());
        assertTrue(!vcf.exists());

        // without mounted storage no vCard can be written, so the tap is undone
        String none = counts(picker);
        // With storage removed, the vCard can't be written, so the tick is reverted and the title
        // text must match what it showed before the tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        list.performItemClick(adapter.getChildView(0, 1, false, null, list), 2, 0);
        assertTrue(picker.getmSelectMap().isEmpty());
        assertEquals(none, counts(picker));
    }
}
