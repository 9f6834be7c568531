/*
 * Robolectric test of the file picker's Files tab, from the home screen's send button through
 * selection and review to handing the choice back to MainActivity. write makes zero-filled files
 * of given sizes, and row finds a list row by its displayed name. Steps.marshalStarts captures
 * each started Intent after a Parcel round trip, so the handed map is checked as it would arrive.
 */
package com.zenlalio.coolshare.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.Steps;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.dialog.AlertDialog;
import com.zenlalio.coolshare.wifitransfer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTabActivityTest {

    /**
     * Contents are zero bytes; only the length matters, for example 5 bytes in Music/a.mp3 become
     * the Music folder's size.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** The row of the list showing the given name. */
    private static View row(ListView list, String name) {
        // Rows are laid out again before each search, so a list that changed since the last call
        // is seen.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filesTabSelectionIsReviewedAndSentToMainActivity() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        write(new File(music, "a.mp3"), 5);
        File song = write(new File(root, "song.mp3"), 3);
        File notes = write(new File(root, "notes.txt"), 2);
        // Keeps the Intent as the platform hands it over: marshalled when startActivity is called.
        final Intent[] sent = new Intent[1];
        Steps.marshalStarts(sent);

        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.i_want_send).performClick();
        FileExplorerTabActivity picker = Robolectric.buildActivity(FileExplorerTabActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.topbar_mini_tab)).getChildAt(0);
        // The placeholder is looked up before the click so its removal can be checked afterwards.
        Fragment placeholder = picker.getFragmentManager().findFragmentByTag("Tab 5");
        tabs.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the files tab took the place of its placeholder
        assertFalse(placeholder.isAdded());

        ListView files = (ListView) picker.findViewById(R.id.file_path_list);
        // The root holds the Music folder, song.mp3 and notes.txt, hence 3 entries; a.mp3 sits
        // inside Music and is not listed.
        assertEquals(3, files.getAdapter().getCount());
        // A click on each checkbox area selects that entry; song.mp3 is typed as music and
        // notes.txt as a document.
        row(files, "song.mp3").findViewById(R.id.file_checkbox_area).performClick();
        row(files, "Music").findViewById(R.id.file_checkbox_area).performClick();
        row(files, "notes.txt").findViewById(R.id.file_checkbox_area).performClick();
        HashMap<Uri, SelectedContent> selection = picker.getmSelectMap();
        assertEquals(3, selection.size());
        assertEquals(SelectedContent.TYPE_MUSIC, selection.get(Uri.fromFile(song)).contentType);
        assertEquals(SelectedContent.TYPE_DOCUMENTS, selection.get(Uri.fromFile(notes)).contentType);
        SelectedContent folder = selection.get(Uri.parse(music.getPath()));
        assertEquals(SelectedContent.TYPE_FOLDER, folder.contentType);
        assertEquals(5, folder.contentSize);

        // a document's open button views the file with a type
        Button open = new Button(picker);
        // setOPenWay binds the button to open the selected content, and the monitor catches the
        // Intent that the click starts.
        FileOpenWayHelper.setOPenWay(selection.get(Uri.fromFile(notes)), open, picker);
        open.performClick();
        assertEquals(Uri.fromFile(notes), sent[0].getData());
        assertEquals("text/plain", sent[0].getType());

        // the selected-count item opens the review dialog; removing notes.txt drops it
        picker.findViewById(R.id.widget_bottombar_item_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView review = (ListView) dialog.findViewById(R.id.selected_content_list);
        shadowOf(review).populateItems();
        // Only the row named notes.txt has its remove clicked; idle lets the change reach both the
        // selection map and the review list.
        for (int i = 0; i < review.getChildCount(); i++) {
            View item = review.getChildAt(i);
            if ("notes.txt".equals(((TextView) item.findViewById(R.id.content_name)).getText().toString())) {
                item.findViewById(R.id.content_remove).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, selection.size());
        assertEquals(2, review.getAdapter().getCount());
        dialog.dismiss();

        // bottombar_item2 passes the selection on to MainActivity, and sent[0] now holds that
        // Intent.
        picker.findViewById(R.id.bottombar_item2).performClick();
        assertEquals(MainActivity.class.getName(), sent[0].getComponent().getClassName());
        // The map is read back from the marshalled extra, so the two remaining entries are checked
        // as MainActivity would receive them.
        Map<Uri, SelectedContent> handed = (Map<Uri, SelectedContent>) sent[0].getSerializableExtra(FileExplorerTabActivity.SELECTED_FILE);
        assertEquals(2, handed.size());
        assertEquals("song.mp3", handed.get(Uri.fromFile(song)).contentName);
        assertEquals(SelectedContent.TYPE_FOLDER, handed.get(Uri.parse(music.getPath())).contentType);
    }
}
