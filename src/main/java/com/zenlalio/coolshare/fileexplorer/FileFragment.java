/*
 * Lists the current folder of external storage in a ListView, folders before files, and moves into
 * a folder on tap or up to its parent on back. Each refresh rebuilds mFileList from disk, marks
 * entries present in the hosting activity's selection map, sorts, redraws, and reports the count
 * to the activity. The hosting activity must be a FileExplorerTabActivity, since the refresh casts
 * to it.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The files tab: the folders and files of external storage. A tap on a folder opens it, back
 * goes up to the parent until the storage root.
 */
public class FileFragment extends Fragment implements FileExplorerTabActivity.IBackPressedListener {
    /** Folders before files, each by name. */
    public static final Comparator<FileInfo> FOLDERS_FIRST = new Comparator<FileInfo>() {
        // Any folder precedes any file; within each group names compare ignoring case, so "apple"
        // precedes "Banana".
        @Override
        public int compare(FileInfo a, FileInfo b) {
            if (a.IsDir != b.IsDir) {
                return a.IsDir ? -1 : 1;
            }
            return a.fileName.compareToIgnoreCase(b.fileName);
        }
    };

    private Activity mActivity;
    private View mRootView;
    private ListView mFileListView;
    /**
     * Shared with the adapter: refreshFileList fills it in place and notifies, so the adapter must
     * keep this same list.
     */
    private ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();
    private FileListAdapter mAdapter;
    private FileViewInteractionHub mFileViewInteractionHub;
    private String mRootPath;
    private String mCurrentPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        // Registered under "FileView", replacing any earlier activity under that name.
        ActivitiesManager.getInstance().registerActivity("FileView", mActivity);

        mFileViewInteractionHub = new FileViewInteractionHub();
        mFileListView = (ListView) mRootView.findViewById(R.id.file_path_list);
        mAdapter = new FileListAdapter(mActivity, R.layout.file_browse_item, mFileList,
                mFileViewInteractionHub, new FileIconHelper(mActivity), mFileListView);
        mFileListView.setAdapter(mAdapter);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes mFileList directly, since the adapter shows that list in
                // order.
                FileInfo lFileInfo = mFileList.get(position);
                // A tap on a file changes nothing here.
                if (lFileInfo.IsDir) {
                    mCurrentPath = lFileInfo.filePath;
                    refreshFileList();
                }
            }
        });

        mRootPath = Environment.getExternalStorageDirectory().getPath();
        mCurrentPath = mRootPath;
        // The first listing is at the storage root.
        refreshFileList();
        return mRootView;
    }

    /**
     * Lists mCurrentPath, folders first, then by name; hidden entries are left out. An entry
     * already in the selection shows ticked.
     */
    private void refreshFileList() {
        mFileList.clear();
        // Storage not ready, or a folder that cannot be listed (listFiles gives null), yields an
        // empty list.
        File[] files = Util.isSDCardReady() ? new File(mCurrentPath).listFiles() : null;
        if (files != null) {
            HashMap<Uri, SelectedContent> selectMap = ((FileExplorerTabActivity) mActivity).getmSelectMap();
            for (File f : files) {
                if (f.isHidden()) {
                    continue;
                }
                FileInfo lFileInfo = Util.GetFileInfo(f.getPath());
                // Entries Util cannot describe are skipped, not shown blank.
                if (lFileInfo == null) {
                    continue;
                }
                lFileInfo.Selected = selectMap.containsKey(
                        lFileInfo.IsDir ? Uri.parse(lFileInfo.filePath) : lFileInfo.fileUri);
                mFileList.add(lFileInfo);
            }
        }
        Collections.sort(mFileList, FOLDERS_FIRST);
        mAdapter.notifyDataSetChanged();
        // Each new listing starts scrolled to the top.
        mFileListView.setSelection(0);
        // The empty view shows only when nothing is listed.
        mRootView.findViewById(R.id.file_empty_view).setVisibility(
                mFileList.size() == 0 ? View.VISIBLE : View.GONE);
        ((FileExplorerTabActivity) mActivity).calcuTotalItemItem(SelectedContent.TYPE_FOLDER, mFileList.size());
    }

    /**
     * Goes up one folder; false at the storage root, so the activity handles back.
     */
    public boolean onBack() {
        // Compares the path string exactly with the root, so back stops there and the activity
        // handles it.
        if (mCurrentPath == null || mCurrentPath.equals(mRootPath)) {
            return false;
        }
        // Each back goes up one level and lists that folder.
        mCurrentPath = new File(mCurrentPath).getParent();
        refreshFileList();
        return true;
    }
}
