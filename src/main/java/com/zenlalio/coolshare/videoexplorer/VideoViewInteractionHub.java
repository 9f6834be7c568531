/*
 * Links the video adapter and the fragment. It forwards item and refresh requests to its
 * IVideoInteractionListener, keeps the list of checked videos, and looks up the list view and
 * operation bar through the listener. The constructor calls setup before reading the context, so
 * the listener's getViewById must already work when the hub is built.
 */
package com.zenlalio.coolshare.videoexplorer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;

import java.util.ArrayList;

public class VideoViewInteractionHub {

	private ProgressDialog progressDialog;

	protected Context mContext;
	

	/**
	 * Not assigned in this class, so getMode returns null and the adapter's Pick test is false.
	 */
	private FileViewInteractionHub.Mode mCurrentMode;
	private ArrayList<VideoInfo> mCheckedVideoNameList = new ArrayList<VideoInfo>();
	private IVideoInteractionListener mVideoViewListener;
	private ListView mVideoListView;
	private View mConfirmOperationBar;
	

	public VideoViewInteractionHub(IVideoInteractionListener videoViewListener) {
		// This check runs only when assertions are enabled; otherwise a null listener fails in
		// setup.
		assert (videoViewListener != null);

		this.mVideoViewListener = videoViewListener;

		setup();

		this.mContext = mVideoViewListener.getContext();
	}

	public VideoInfo getVideoItem(int pos) {
		return mVideoViewListener.getVideoItem(pos);
	}

	public boolean onRefreshVideoList() {
		return mVideoViewListener.onRefreshVideoList();
	}

	private void showProgress(String msg) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	
	public boolean canShowCheckBox() {
		// True unless the operation bar is visible.
		return mConfirmOperationBar.getVisibility() != View.VISIBLE;
	}

	public ArrayList<VideoInfo> getSelectedVideoList() {
		// Returns the live list, not a copy.
		return mCheckedVideoNameList;
	}

	public FileViewInteractionHub.Mode getMode() {
		return mCurrentMode;
	}


	/**
	 * Called after the item's flag has already been flipped. Selecting adds the item and
	 * deselecting removes its first occurrence by equals. It always returns true.
	 */
	public boolean onCheckItem(VideoInfo c, View v) {
		if (c.Selected) {
			mCheckedVideoNameList.add(c);
		} else {
			mCheckedVideoNameList.remove(c);
		}
		return true;
	}

	
	protected void setup() {
		
		setupVideoListView(); 	
		setupOperationPane();
	}

	private void setupOperationPane() {
		mConfirmOperationBar = mVideoViewListener.getViewById(R.id.moving_operation_bar);
	}

	private void setupVideoListView() {
		mVideoListView = (ListView) mVideoViewListener.getViewById(R.id.video_path_list);

		// setup runs inside the constructor, so the listener must return this list view by then.
		mVideoListView.setLongClickable(true);
	}


}
