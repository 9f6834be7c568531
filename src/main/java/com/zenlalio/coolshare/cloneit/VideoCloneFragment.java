/*
 * Lists the videos passed in through the fragment arguments for a clone transfer. onCreateView
 * turns each serialized SelectedContent under "VIDEO_LIST" into a VideoInfo. It then hands the
 * list to a VideoListAdapter, together with a VideoViewInteractionHub and the
 * "receiver_is_group_owner" flag. The hub calls back through the IVideoInteractionListener methods
 * for items, views and the context. These answer from the list and root view built in
 * onCreateView, so that method must run first.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.videoexplorer.IVideoInteractionListener;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;
import com.zenlalio.coolshare.videoexplorer.VideoListAdapter;
import com.zenlalio.coolshare.videoexplorer.VideoViewInteractionHub;

import java.util.ArrayList;

public class VideoCloneFragment extends Fragment implements
		IVideoInteractionListener, FileExplorerTabActivity.IBackPressedListener {
	private static final String LOG_TAG = "VideoViewActivity";
	private View mRootView;
	private Activity mActivity;
	private ListView mVideoListView;
	private VideoViewInteractionHub mVideoViewInteractionHub;
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private VideoListAdapter mAdapter;
	private FrameLayout tabPageLayout = null;
	private LinearLayout getResourceLayout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments bundle must be set before the view is created. A missing
		// "receiver_is_group_owner" key reads as false.
		Bundle bundle = getArguments();
		ArrayList<SelectedContent> mVideoSelectedList = (ArrayList<SelectedContent>) bundle
				.getSerializable("VIDEO_LIST");
		
		boolean bReceiverIsGroupOwner = bundle
				.getBoolean("receiver_is_group_owner");

		// The empty view can only be shown once the root view is inflated
		boolean showEmpty = false;
		VideoInfo mVideoInfo = null;
		// the fragment keeps its list when only its view is made anew
		mVideoList.clear();
		if (mVideoSelectedList != null) {
			// Field mapping: diffField holds the duration and imageFiled holds the id, both as
			// decimal strings. For example, a diffField of "125000" gives a videoDuration of
			// 125000. A non-numeric value makes Long.valueOf throw NumberFormatException.
			for (SelectedContent mSelectedContent : mVideoSelectedList) {
				mVideoInfo = new VideoInfo();
				mVideoInfo.videoName = mSelectedContent.contentName;
				mVideoInfo.videoSize = mSelectedContent.contentSize;
				mVideoInfo.videoUri = Uri.parse(mSelectedContent.contentUri);
				mVideoInfo.videoDuration = Long.valueOf(mSelectedContent.diffField);
				mVideoInfo.videoId = Long.valueOf(mSelectedContent.imageFiled);
				mVideoList.add(mVideoInfo);
			}
		} else {
			// Only a missing list shows the empty view. A present but empty list leaves the view
			// hidden and the adapter empty.
			showEmpty = true;
		}

		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.video_explorer_list, container,false);
		if (showEmpty) {
			showEmptyView(true);
		}
		ActivitiesManager.getInstance().registerActivity("VideoView", mActivity);
		mVideoViewInteractionHub = new VideoViewInteractionHub(this);
	
		tabPageLayout = (FrameLayout) mRootView.findViewById(R.id.video_content_frame);
		getResourceLayout = (LinearLayout) mRootView.findViewById(R.id.get_resource_layout);
		
		// The content frame is shown and the get-resource layout hidden, so only the list area
		// appears.
		tabPageLayout.setVisibility(View.VISIBLE);
		getResourceLayout.setVisibility(View.GONE);
		
		mVideoListView = (ListView) mRootView.findViewById(R.id.video_path_list);

		// The adapter receives the list built above along with the "Cloneit" tag and the
		// group-owner flag.
		mAdapter = new VideoListAdapter(mActivity, R.layout.video_browse_item,
				mVideoList, mVideoViewInteractionHub, mVideoListView,
				"Cloneit", bReceiverIsGroupOwner);
		mVideoListView.setAdapter(mAdapter);
		return  mRootView;
	}

	@Override
	public boolean onRefreshVideoList() {
		return true;
	}

	/**
	 * Tolerates a layout without the empty view by doing nothing.
	 */
	private void showEmptyView(boolean show) {
		View emptyView = mRootView.findViewById(R.id.video_empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public VideoInfo getVideoItem(int pos) {
		return mVideoList.get(pos);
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
