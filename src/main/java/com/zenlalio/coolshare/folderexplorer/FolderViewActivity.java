/*
 * Shows the contents of one folder. The custom action bar's title is the last segment of the
 * "target_folder_path" intent extra, and its back image finishes the activity. The body layout is
 * then installed and a new FolderViewFragment is added into it.
 */
package com.zenlalio.coolshare.folderexplorer;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.CommonActivity;

public class FolderViewActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);

        mActionBar.setCustomView(R.layout.yl_activity_bar_view);
        // Passing only DISPLAY_SHOW_CUSTOM replaces every other display option, so the action bar
        // shows just the custom view and not its standard title or home icon.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //Get the TextView to show the activity title in the TopBar.
        TextView mTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.topbar_title);
        //Get the currently directory name to show as the TopBar title
        String targetFolderPath = getIntent().getStringExtra("target_folder_path");
        // For "/sdcard/Download/pics", lastIndexOf gives the index of the last slash, and +1
        // starts the title at "pics". A path with no slash gives -1 + 1 = 0, so the whole string
        // is shown. A trailing slash gives an empty title.
        mTitle.setText(targetFolderPath.substring(targetFolderPath.lastIndexOf('/') + 1));

        ImageView upView = (ImageView)mActionBar.getCustomView().findViewById(R.id.topbar_back);
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderViewActivity.this.finish();
            }
        });

        // The fragment below goes into R.id.folder_view_fragment, which must be in the view
        // hierarchy when the transaction runs, so the body layout is set first.
        setBodyLayout(R.layout.history_folder_view);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.folder_view_fragment, new FolderViewFragment());
        // commit() schedules the add rather than running it at once.
        fragmentTransaction.commit();
    }
}
