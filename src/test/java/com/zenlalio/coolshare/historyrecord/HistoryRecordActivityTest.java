/*
 * Runs the transfer history screen under Robolectric against records written with DBManager before
 * the screen opens. Each test reaches the screen through the history button on the home screen and
 * checks the date-grouped list, the per-row action bar (open, delete, clear) and clear all.
 * @Before makes AsyncTasks run inline, so the history load completes before any assertion. One
 * test queues the load instead and runs it after the activity is destroyed. ListView rows are read
 * only after populateItems lays them out.
 */
package com.zenlalio.coolshare.historyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.folderexplorer.FolderViewActivity;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    /**
     * The folder is created before every test because record Uris and the folder test point into
     * it.
     */
    private File kuchuan = new File(Environment.getExternalStorageDirectory(), "KuChuan");

    @Before
    public void runAsyncTasksInline() {
        // The executor runs each AsyncTask's background work immediately on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        kuchuan.mkdirs();
    }

    private static HistoryRecord record(String time, String name, int type, int source, String uri) {
        HistoryRecord hr = new HistoryRecord();
        // The date is the first 10 characters of the timestamp, and the list groups records under
        // one header per distinct date.
        hr.transferDate = time.substring(0, 10);
        hr.transferTime = time;
        hr.fromToDevice = "Phone";
        hr.contentName = name;
        hr.contentSize = 3;
        hr.contentType = type;
        hr.contentSource = source;
        hr.contentUri = uri;
        return hr;
    }

    private HistoryRecordActivity activity;

    private ListView open(HistoryRecord... records) {
        // Records are saved and the database closed before the screen opens, so the screen's own
        // query finds them.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.addBatch(Arrays.asList(records));
        db.closeDB();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The intent the home screen starts is reused, so the history screen gets the same extras
        // as in the app.
        home.findViewById(R.id.history_record).performClick();
        activity = Robolectric.buildActivity(HistoryRecordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Applies results the load posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.history_record_list);
    }

    /** Taps a record row, which opens its action bar, and returns the redrawn row. */
    private View tapRow(ListView list, int position) {
        // Rows are laid out before the click so a child exists at position. After the click, they
        // are laid out again so the returned view shows the opened action bar.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsByDateDeletesAReceivedFileAndClearsAll() throws Exception {
        File song = new File(kuchuan, "a.mp3");
        ListView list = open(record("2024-01-01 09:00:00.000", "b.vcf", 1, 1, "file:///sdcard/b.vcf"),
                record("2024-01-02 10:00:00.000", "a.mp3", 4, 0, "file://" + song.getPath()),
                record("2024-01-02 11:00:00.000", "c.mp3", 4, 1, "file:///sdcard/c.mp3"));

        // newest date first, each date header followed by its records, newest first
        shadowOf(list).populateItems();
        // Three records on two dates give five rows, two date headers plus three records.
        assertEquals(5, list.getAdapter().getCount());
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            // Header rows are read by their date and record rows by their content name.
            shown[i] = text(row, row.findViewById(R.id.hr_transfer_date) != null ? R.id.hr_transfer_date : R.id.hr_content_name);
        }
        assertEquals("[2024-01-02, c.mp3, a.mp3, 2024-01-01, b.vcf]", Arrays.toString(shown));

        // the row drawn while its file was missing shows Open and Delete again once the file is there
        assertEquals(View.GONE, tapRow(list, 2).findViewById(R.id.item_delete).getVisibility());
        // This second tap closes the action bar again, so the next tap reopens it and the row is
        // drawn afresh.
        tapRow(list, 2);
        new FileOutputStream(song).close();
        View row = tapRow(list, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_open).getVisibility());
        // Delete removes the file and its record: the database drops to 2 records and the list to
        // 4 rows, because the date header stays.
        row.findViewById(R.id.item_delete).performClick();
        assertFalse(song.exists());
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        assertEquals(2, db.query().size());
        assertEquals(4, list.getAdapter().getCount());

        // Clear all asks for confirmation first. Only the positive button empties the database and
        // the list.
        activity.findViewById(R.id.bottombar_item1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.query().size());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_empty_view).getVisibility());
        db.closeDB();
    }

    @Test
    public void clearingTheLastRecordOfEachDateShowsTheEmptyView() {
        // Layout is [date 1, a.txt, date 2, b.txt].
        ListView list = open(record("2024-05-02 10:00:00.000", "a.txt", 7, 0, "file:///sdcard/a.txt"),
                record("2024-05-01 10:00:00.000", "b.txt", 7, 0, "file:///sdcard/b.txt"));

        // Clearing a.txt keeps its header, so b.txt moves from 3 to 2 for the second clear.
        tapRow(list, 1).findViewById(R.id.item_clear).performClick();
        tapRow(list, 2).findViewById(R.id.item_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_empty_view).getVisibility());
        // With nothing left, the clear-all button is disabled.
        assertFalse(activity.findViewById(R.id.bottombar_item1).isEnabled());
    }

    @Test
    public void aHeaderViewReusedForAnotherDateShowsThatDate() {
        ListView list = open(record("2024-05-03 10:00:00.000", "a.txt", 7, 0, "file:///sdcard/a.txt"),
                record("2024-05-02 10:00:00.000", "b.txt", 7, 0, "file:///sdcard/b.txt"),
                record("2024-05-01 10:00:00.000", "c.txt", 7, 0, "file:///sdcard/c.txt"));

        // [05-03, a, 05-02, b, 05-01, c]: clearing b, then a, leaves [05-03, 05-02, 05-01, c]
        tapRow(list, 3).findViewById(R.id.item_clear).performClick();
        tapRow(list, 1).findViewById(R.id.item_clear).performClick();
        shadowOf(list).populateItems();
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // A header whose date has no records left keeps its row but hides its date. The
            // remaining header is drawn into a view reused from another date and must show its own
            // date.
            TextView header = (TextView) list.getChildAt(i).findViewById(R.id.hr_transfer_date);
            shown[i] = header.getVisibility() == View.VISIBLE ? header.getText().toString() : "-";
        }
        assertEquals("[-, -, 2024-05-01]", Arrays.toString(shown));
    }

    @Test
    public void leavingBeforeTheHistoryHasLoadedQueriesNoClosedDatabase() {
        List<Runnable> queued = new ArrayList<Runnable>();
        // Tasks are queued instead of run, so the load can be started only after the activity has
        // been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Robolectric.buildActivity(HistoryRecordActivity.class).setup().destroy();
        // Exactly one task, the history load, was started by setup.
        assertEquals(1, queued.size());
        // The load runs after destroy. The test passes as long as the load and its posted result
        // complete without throwing.
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReceivedFolderOpensInTheFolderView() throws Exception {
        // The received folder holds an empty subfolder and one empty file, so the folder view has
        // two entries.
        File folder = new File(kuchuan, "Trip");
        new File(folder, "day1").mkdirs();
        new FileOutputStream(new File(folder, "a.txt")).close();
        ListView list = open(record("2024-01-02 10:00:00.000", "Trip", 7, 0, "file://" + folder.getPath()));

        tapRow(list, 1).findViewById(R.id.item_open).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FolderViewActivity.class.getName(), intent.getComponent().getClassName());
        FolderViewActivity folderView = Robolectric.buildActivity(FolderViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = (ListView) folderView.findViewById(R.id.folder_view_list);
        shadowOf(entries).populateItems();
        assertEquals(2, entries.getChildCount());
        assertEquals("day1", text(entries.getChildAt(0), R.id.file_name));
        assertEquals("a.txt", text(entries.getChildAt(1), R.id.file_name));
        // The subfolder's count shows its number of entries, zero.
        assertEquals("(0)", text(entries.getChildAt(0), R.id.file_count));
    }
}
