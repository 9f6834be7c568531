/*
 * Shows the device's external MediaStore audio in a selectable list. onCreateView builds the
 * interaction hub and an adapter over mAudioList, then starts GetAudiosThread. That thread calls
 * back through the hub into onRefreshAudioList to refill the list, and message 1 on the UI-thread
 * handler binds the adapter and swaps the loading layout for the list. A receiver for media mount
 * and unmount broadcasts repeats the same load; it is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends Fragment implements IAudioInteractionListener, FileExplorerTabActivity.IBackPressedListener{
	private static final String LOG_TAG = "AudioViewActivity";
	private Activity mActivity = null;
	private View mRootView = null;
	private AudioViewInteractionHub mAudioViewInteractionHub = null;
	/**
	 * Backing list shared with the adapter: refills clear and add to this same instance and never
	 * replace it, so the adapter always reads the current rows.
	 */
	private ArrayList<AudioInfo> mAudioList = new ArrayList<AudioInfo>();
	private ListView mAudioListView = null;
	private ArrayAdapter<AudioInfo> mAdapter;
	private List<AudioInfo> pullList = new ArrayList<AudioInfo>();
	private boolean ispull = false;
	/**
	 * Column order must stay in step with the *_INDEX constants below, because cursors queried
	 * with this projection are read by column position.
	 */
	public static final String[] AUDIOS_PROJECTION = new String[] {
		MediaStore.Audio.Media.DISPLAY_NAME, // 0
		MediaStore.Audio.Media.ARTIST, // 1
		MediaStore.Audio.Media.ALBUM_ID,   // 2
		MediaStore.Audio.Media.SIZE,//3
		MediaStore.Audio.Media._ID//4
	};
    public static final int AUDIOS_DISPLAY_NAME_INDEX = 0;
    public static final int AUDIOS_ARTIST_INDEX = 1;
    public static final int AUDIOS_ALBUM_ID_INDEX = 2;
    public static final int AUDIOS_SIZE_INDEX = 3;
    public static final int AUDIOS_ID_INDEX = 4;
    private int max = 9;
	private int currentCount = 0;
	private boolean isnull = false;
	private boolean isThreadRun =false;
	private Handler pagingHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mAudioList.size() > 0) {
					if(!isnull){
    					mAudioListView.removeFooterView(pagingLoading);
    					if(mAudioList.size()==max){
    						mAudioListView.addFooterView(pagingLoading);
    					}
					}else{
						mAudioListView.removeFooterView(pagingLoading);
					}
					mAudioListView.setAdapter(mAdapter);
    				((FileExplorerTabActivity)mActivity).calcuTotalItemItem(SelectedContent.TYPE_MUSIC, mAudioList.size());
				}
				break;
			case 1:
				break;
			default:
				if(isnull){
    				mAudioListView.removeFooterView(pagingLoading);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	});

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.audio_explorer_list, container, false);
		ActivitiesManager.getInstance().registerActivity("AudioView", mActivity);

		// Built only after mActivity and mRootView are set, because the hub's constructor calls
		// back into getViewById and getContext on this fragment.
		mAudioViewInteractionHub = new AudioViewInteractionHub(this);
        Intent intent = mActivity.getIntent();
        intent.getAction();
        tabPageLayout = (FrameLayout) mRootView.findViewById(R.id.audio_content_frame);
		getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
		mAudioListView = (ListView)mRootView.findViewById(R.id.audio_path_list);
		
		// The adapter casts mActivity to AudioListAdapter.AudioListFragmentCallBack, so the
		// hosting activity must implement it. It also gets the list view so it can install the
		// item-click handler.
		mAdapter = new AudioListAdapter(mActivity, R.layout.audio_browse_item, mAudioList, mAudioViewInteractionHub,mAudioListView);
		
		//get file list
        new GetAudiosThread().start();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Mount and unmount broadcasts carry a file: URI for the storage path, and an IntentFilter
		// without a matching data scheme would not receive intents that have data.
		intentFilter.addDataScheme("file");
		mActivity.registerReceiver(mReceiver, intentFilter);

		return mRootView;
	}

	// Reloads the list when storage is mounted or unmounted. The page goes back behind the loading
	// layout first, as on the first load, until message 1 shows it again.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tabPageLayout.setVisibility(View.GONE);
			getResourceLayout.setVisibility(View.VISIBLE);
			new GetAudiosThread().start();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each view creation registers exactly
		// once and each teardown removes it.
		mActivity.unregisterReceiver(mReceiver);
	}

	/**
	 * Message 1 sets the adapter, which now holds the refilled list, swaps the loading layout for
	 * the list and reports the row count under content type 4.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mAudioListView.setAdapter(mAdapter);
					showEmptyView(mAudioList.size() == 0);
					tabPageLayout.setVisibility(View.VISIBLE);
					getResourceLayout.setVisibility(View.GONE);
					((FileExplorerTabActivity)mActivity).calcuTotalItemItem(SelectedContent.TYPE_MUSIC, mAudioList.size());
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private FrameLayout tabPageLayout = null;
	private LinearLayout getResourceLayout = null;

	private int lastItemNum;
	private LinearLayout pagingLoading;
	private ListView listView;
	
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滑到底部后自动加载，判断listview加载最后一项的标志是否为true
			if (currentCount == lastItemNum
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isnull && ! isThreadRun) {
				 new AudioTask().execute(2,currentCount,max);
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				lastItemNum = firstVisibleItem + visibleItemCount - 1;
				System.out.println("lastItemNum:"+lastItemNum+"totalItemCount:"+totalItemCount);
				
			
		}
	};
	
	 class AudioTask extends AsyncTask<Integer, Void, Void> {
		 
		 int what ;
			@Override
			protected void onPostExecute(Void result) {
				handler.sendEmptyMessage(1);
				pagingHandler.sendEmptyMessage(what);
				isThreadRun = false;
				showEmptyView(mAudioList.size() == 0);
				super.onPostExecute(result);
				
			}

			@Override
			protected Void doInBackground(Integer... params) {
				what = params[0];
				isThreadRun = true;
				getAudio(mAudioList, params[1], params[2]);
				return null;
			}
		}
	 
	 private void getAudio(List<AudioInfo> mAudioList,int first,int max) {

			ContentResolver cr = mActivity.getContentResolver();
			Cursor resultCursor = cr
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							AUDIOS_PROJECTION, null, null,MediaStore.Audio.Media.DISPLAY_NAME +", " + MediaStore.Audio.Media._ID+" limit "+first+","+max);
			if (resultCursor == null||resultCursor.getCount() == 0) {
				if (resultCursor != null) {
					resultCursor.close();
				}
				isnull = true;
				return;
			}
			while (resultCursor.moveToNext()) {
				AudioInfo lAudioInfo = Util.getAudioInfo(cr,resultCursor);
				if (ispull) {
					this.pullList.add(lAudioInfo);
				} else {
					mAudioList.add(lAudioInfo);
				}
			}
			if(!ispull){
				currentCount += resultCursor.getCount();
			}
			resultCursor.close();
	}

	/**
	 * Called on GetAudiosThread through the hub. It clears the shared list, then appends every row
	 * from an unfiltered query in the provider's default order, skipping rows for which
	 * Util.getAudioInfo returns null. If the query returns null, the list stays empty and message
	 * 1 shows the empty view. It returns true in every case.
	 */
	public boolean onRefreshAudioList() {
		ArrayList<AudioInfo> audioList = mAudioList;
		audioList.clear();
		ContentResolver resolver = mActivity.getContentResolver();
		final Cursor audioCursor = resolver
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						AUDIOS_PROJECTION, null, null,
						null);
		if (audioCursor != null) {
			while (audioCursor.moveToNext()) {
				AudioInfo lAudioInfo = Util.getAudioInfo(resolver,audioCursor);
				if (lAudioInfo != null) {
					audioList.add(lAudioInfo);
				}
			}
			audioCursor.close();
		}

		return true;
	}

	/**
	 * Looks the view up on each call and does nothing if the layout has no such view.
	 */
	private void showEmptyView(boolean show) {

		View emptyView = mRootView.findViewById(R.id.audio_empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Indexes straight into mAudioList, so a position outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public AudioInfo getAudioItem(int pos) {

		return mAudioList.get(pos);
	}

	public View getViewById(int id) {

		return mRootView.findViewById(id);
	}

	/**
	 * Runs the full query off the UI thread, then posts message 1 to show the list on it.
	 */
	private class GetAudiosThread extends Thread {
		public void run() {
			mAudioViewInteractionHub.onRefreshAudioList();
			handler.sendEmptyMessage(1);
		}
	}

    public boolean onBack() {
		return false;
    }

	/**
	 * Returns the activity captured in onCreateView, so it is null before that runs; the hub reads
	 * it once in its constructor.
	 */
	@Override
	public Context getContext() {
	
		return mActivity;
	}
}
