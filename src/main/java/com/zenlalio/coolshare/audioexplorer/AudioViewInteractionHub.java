/*
 * Links the fragment, through IAudioInteractionListener, to its list view and keeps the list of
 * checked audio items. The constructor runs setup first, which looks up the list view and
 * operation bar through the listener, so the listener's root view must already exist; the context
 * is read afterwards. Row adapters call onCheckItem on each click and getMode on each bind.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;

import java.util.ArrayList;

public class AudioViewInteractionHub {
	protected Context mContext;
	private IAudioInteractionListener mAudioViewListener;
	private FileViewInteractionHub.Mode mCurrentMode;
	private ArrayList<AudioInfo> mCheckedAudioNameList = new ArrayList<AudioInfo>();
	private View mConfirmOperationBar;
	private ProgressDialog progressDialog;
	private ListView mAudioListView;

	public AudioViewInteractionHub(IAudioInteractionListener audioViewListener) {

		assert (audioViewListener != null);
		this.mAudioViewListener = audioViewListener;
		setup();
		mContext = mAudioViewListener.getContext();
	}

	public AudioInfo getAudioItem(int pos) {

		return mAudioViewListener.getAudioItem(pos);
	}

	public boolean onRefreshAudioList() {

		return mAudioViewListener.onRefreshAudioList(); 
	}

	private void showProgress(String msg) {

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public boolean canShowCheckBox() {

		// True whenever the operation bar is hidden or gone, that is, anything other than VISIBLE.
		return mConfirmOperationBar.getVisibility() != View.VISIBLE;
	}
	
	public ArrayList<AudioInfo> getSelectedAudioList() {

		// Returns the live list that onCheckItem edits, not a copy.
		return mCheckedAudioNameList;
	}

	public FileViewInteractionHub.Mode getMode() {

		return mCurrentMode;
	}
	
	/** 
	 * 选中返回true表示选中成功，返回false表示选中失败
	 */
	public boolean onCheckItem(AudioInfo c, View v) {
		if (c.Selected) {
			mCheckedAudioNameList.add(c);
		} else {
			mCheckedAudioNameList.remove(c);
		}
		return true;
	}

	protected void setup() {

		setupFileListView();
		setupOperationPane();
	}

	private void setupOperationPane() {

		mConfirmOperationBar = mAudioViewListener.getViewById(R.id.moving_operation_bar);
	}

	private void setupFileListView() {

		// Throws ClassCastException if the view with this id is not a ListView.
		mAudioListView = (ListView) mAudioViewListener.getViewById(R.id.audio_path_list);
		mAudioListView.setLongClickable(true);
	}
}
