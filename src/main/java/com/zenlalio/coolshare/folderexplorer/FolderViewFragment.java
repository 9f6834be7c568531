/*
 * Shows a one-level listing of a folder. onCreateView reads the path from the hosting activity's
 * intent, turns each entry into a FileInfo through Util.GetFileInfo, sorts them with
 * FileFragment.FOLDERS_FIRST and shows them in a read-only ListView. Tapping a folder starts a new
 * FolderViewActivity for it, so going deeper stacks activities and Back returns one level up;
 * tapping a file does nothing. The list is read from disk in onCreateView and not refreshed while
 * it is shown.
 */
package com.zenlalio.coolshare.folderexplorer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileFragment;
import com.zenlalio.coolshare.fileexplorer.FileIconHelper;
import com.zenlalio.coolshare.fileexplorer.FileInfo;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the entries of the folder in the activity's extra "target_folder_path", folders first.
 * A tap on a folder opens it in another FolderViewActivity.
 */
public class FolderViewFragment extends Fragment {

    private ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folder_view_list, container, false);
        // The extra must be present, since new File with a null path throws NullPointerException.
        String folderPath = getActivity().getIntent().getStringExtra("target_folder_path");

        // listFiles returns null for a path that isn't a readable folder; that leaves the list
        // empty, and the empty view shows.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File f : files) {
                // GetFileInfo returns null for an entry that vanished between listing and lookup;
                // such entries are skipped.
                FileInfo lFileInfo = Util.GetFileInfo(f.getPath());
                if (lFileInfo != null) {
                    mFileList.add(lFileInfo);
                }
            }
        }
        Collections.sort(mFileList, FileFragment.FOLDERS_FIRST);

        ListView listView = (ListView) rootView.findViewById(R.id.folder_view_list);
        listView.setAdapter(new FolderListAdapter(getActivity(), mFileList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same sorted list the adapter holds, so it maps straight to
                // the tapped entry.
                FileInfo lFileInfo = mFileList.get(position);
                if (lFileInfo.IsDir) {
                    Intent intent = new Intent(getActivity(), FolderViewActivity.class);
                    intent.putExtra("target_folder_path", lFileInfo.filePath);
                    startActivity(intent);
                }
            }
        });
        // The empty view is shown only when no entry survived listing and lookup.
        rootView.findViewById(R.id.folder_empty_view).setVisibility(
                mFileList.size() == 0 ? View.VISIBLE : View.GONE);
        return rootView;
    }

    /**
     * Rows of file_browse_item without the checkbox.
     */
    private static class FolderListAdapter extends ArrayAdapter<FileInfo> {
        private LayoutInflater mInflater;

        public FolderListAdapter(Context context, List<FileInfo> objects) {
            super(context, R.layout.file_browse_item, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set on each call; a reused row would otherwise
            // keep another entry's text or icon.
            View view = convertView != null ? convertView
                    : mInflater.inflate(R.layout.file_browse_item, parent, false);
            FileInfo lFileInfo = getItem(position);
            Util.setText(view, R.id.file_name, lFileInfo.fileName);
            // Folders show their entry count in parentheses, for example "(7)", and no size; files
            // show a size and an empty count.
            Util.setText(view, R.id.file_count, lFileInfo.IsDir ? "(" + lFileInfo.Count + ")" : "");
            Util.setText(view, R.id.modified_time, Util.formatDateString(getContext(), lFileInfo.ModifiedDate));
            Util.setText(view, R.id.file_size, lFileInfo.IsDir ? "" : Util.convertStorage(lFileInfo.fileSize));
            ((ImageView) view.findViewById(R.id.file_image)).setImageResource(lFileInfo.IsDir ? R.drawable.folder
                    : FileIconHelper.getFileIcon(Util.getExtFromFilename(lFileInfo.fileName)));
            // The shared row layout has a checkbox area, which this browse-only list hides on
            // every bind.
            view.findViewById(R.id.file_checkbox_area).setVisibility(View.GONE);
            return view;
        }
    }
}
