/*
 * Shows, in a grid, the apps passed in the fragment's arguments under "APP_LIST", copying each
 * SelectedContent into an AppInfo. onCreateView fills mAppList first and then builds the
 * AppListAdapter on that same list, and getAppItem reads entries back from it by position. The
 * adapter also gets the interaction hub built on this fragment, the "Cloneit" tag and the
 * group-owner flag taken from the arguments.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.appexplorer.AppListAdapter;
import com.zenlalio.coolshare.appexplorer.AppViewInteractionHub;
import com.zenlalio.coolshare.appexplorer.IAppInteractionListener;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;

import java.util.ArrayList;

public class AppCloneFragment extends Fragment implements IAppInteractionListener, FileExplorerTabActivity.IBackPressedListener {
    private static final String LOG_TAG = "AppViewActivity";

    private Activity mActivity;

    /**
     * Filled only in onCreateView and passed by reference to the adapter and read by getAppItem,
     * so a position from either side indexes the same entry.
     */
    private ArrayList < AppInfo > mAppList = new ArrayList < AppInfo > ();
    private AppListAdapter mAdapter;
    private GridView mAppGridView;
    private AppViewInteractionHub mAppViewInteractionHub;
    private View mRootView;
	private FrameLayout tabPageLayout = null;
    private LinearLayout getResourceLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
        Bundle bundle = getArguments();
        // Unchecked cast: the argument must hold an ArrayList of SelectedContent. A missing key
        // gives null and takes the empty-view branch below.
        ArrayList<SelectedContent> mAppSelectedList = (ArrayList<SelectedContent>)bundle.getSerializable("APP_LIST");
        // Bundle.getBoolean yields false when the key is absent, so a missing flag treats the
        // receiver as not the group owner.
        boolean bReceiverIsGroupOwner = bundle.getBoolean("receiver_is_group_owner");
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.app_explorer_list, container, false);
        // Cleared because the field lives as long as the fragment, not the view, and a second
        // onCreateView would otherwise repeat entries.
        mAppList.clear();

        if (mAppSelectedList != null) {
            for (SelectedContent mSelectedContent : mAppSelectedList) {
                AppInfo mAppInfo = new AppInfo();
                mAppInfo.appName = mSelectedContent.contentName;
                mAppInfo.appSize = mSelectedContent.contentSize;
                mAppInfo.appUri = Uri.parse(mSelectedContent.contentUri);
                // Here diffField fills the version name and imageFiled the app directory, while
                // the audio fragment reads diffField as an artist.
                mAppInfo.versionName = mSelectedContent.diffField;
                mAppInfo.appDir = mSelectedContent.imageFiled;
                mAppList.add(mAppInfo);
            }
        } else {
            // Runs after the inflate above, which it needs because showEmptyView looks the empty
            // view up inside mRootView.
            showEmptyView(true);
        }
        ActivitiesManager.getInstance().registerActivity("AppView", mActivity);
        mAppViewInteractionHub = new AppViewInteractionHub(this);

        mAppGridView = (GridView) mRootView.findViewById(R.id.app_path_list);
        mAdapter = new AppListAdapter(mActivity, R.layout.app_browse_item, mAppList, mAppViewInteractionHub, mAppGridView, "Cloneit", bReceiverIsGroupOwner);
        mAppGridView.setAdapter(mAdapter);
        tabPageLayout = (FrameLayout) mRootView.findViewById(R.id.app_content_frame);
        getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
        tabPageLayout.setVisibility(View.VISIBLE);
        getResourceLayout.setVisibility(View.GONE);
        return mRootView;
    }

    private void showEmptyView(boolean show) {
    	View emptyView = mRootView.findViewById(R.id.app_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
	@Override
	public AppInfo getAppItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list, which is empty when no
        // selection was passed.
        return mAppList.get(pos);
	}

	@Override
	public boolean onRefreshAppList() {
		return false;
	}

	@Override
	public View getViewById(int id) {
        return mRootView.findViewById(id);
	}

	@Override
	public Context getContext() {
		return mActivity;
	}

	@Override
	public boolean onBack() {
		return false;
	}

}
