/*
 * Lists the device's videos from the MediaStore. onCreateView inflates the layout and builds the
 * interaction hub, which looks up views through getViewById, so mRootView must already be set. It
 * then starts a thread that refills mVideoList; handler message 1 attaches the adapter on the main
 * thread and swaps the loading layout for the list. A receiver for storage mount and unmount
 * events repeats that load while the view exists. A second, paged path (VideoTask, pagingHandler
 * and onScrollListener) reads rows by offset and page size into the same list and manages a
 * loading footer.
 */
package com.zenlalio.coolshare.videoexplorer;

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

public class VideoFragment extends Fragment implements IVideoInteractionListener, FileExplorerTabActivity.IBackPressedListener {
	private static final String LOG_TAG = "VideoViewActivity";
	private Activity mActivity;

	private View mRootView;
	private VideoViewInteractionHub mVideoViewInteractionHub;
	private VideoListAdapter mAdapter;
	/**
	 * One list instance shared by every adapter this fragment builds: onRefreshVideoList refills
	 * it in place, getVideo appends to it, and the main-thread handler reads its size.
	 */
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();

	private ListView mVideoListView;

	/**
	 * These indexes follow the column order of VIDEOS_PROJECTION: display name 0, duration 1, _ID
	 * 2, size 3.
	 */
	public static final int VIDEOS_DISPLAY_NAME_INDEX = 0;
	public static final int VIDEOS_DURATION_INDEX = 1;
	public static final int VIDEOS_ID_INDEX = 2;
	public static final int VIDEOS_SIZE_INDEX = 3;

	public static final String[] VIDEOS_PROJECTION = { MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns._ID,
			MediaStore.Video.VideoColumns.SIZE };


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.video_explorer_list, container, false);
		ActivitiesManager.getInstance().registerActivity("VideoView", mActivity);
		// The hub constructor calls getViewById and getContext, so mRootView and mActivity must be
		// assigned before this line.
		mVideoViewInteractionHub = new VideoViewInteractionHub(this);
		Intent intent = mActivity.getIntent();
		intent.getAction();

		// Both layouts are fetched before any load starts, because the handler and the receiver
		// toggle their visibility.
		tabPageLayout = (FrameLayout) mRootView.findViewById(R.id.video_content_frame);
		getResourceLayout = (LinearLayout) mRootView.findViewById(R.id.get_resource_layout);

		// The thread runs onRefreshVideoList off the main thread; handler message 1 then sets the
		// adapter and swaps the loading layout for the list.
		new GetVideosThread().start(); // 启动线程查询本地视频文件，获取总的item数

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Storage mount broadcasts carry a file: data URI, and a filter with no data scheme would
		// not match them.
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
			new GetVideosThread().start();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; each view creation registers the receiver
		// once, so each view destruction removes it once.
		mActivity.unregisterReceiver(mReceiver);
	}

	private class GetVideosThread extends Thread {

		@Override
		public void run() {

			mVideoListView = (ListView) mRootView.findViewById(R.id.video_path_list);

			// A new adapter is built for every load but wraps the same mVideoList. Its constructor
			// casts the activity to VideoListFragmentCallBack, so the host activity must implement
			// that interface.
			mAdapter = new VideoListAdapter(mActivity, R.layout.video_browse_item, mVideoList, mVideoViewInteractionHub, mVideoListView, "one_to_one_share", false);

			// Goes through the hub, which calls back into this fragment's onRefreshVideoList.
			mVideoViewInteractionHub.onRefreshVideoList();

			// Hands the adapter and the UI update back to the main thread through handler.
			handler.sendEmptyMessage(1); // 可以取消提示框
		}
	}

	@Override
	public boolean onRefreshVideoList() {
		// Refills the list the adapter already holds in place, so the adapter needs no rebuilding.
		// A null cursor leaves the list empty, and message 1 then shows the empty view.
		ArrayList<VideoInfo> lVideoList = mVideoList;
		lVideoList.clear();
		ContentResolver resolver = mActivity.getContentResolver();
		// The null sort order leaves row order to the provider's default.
		Cursor lCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS_PROJECTION, null, null, null);

		if (lCursor != null) {
			while (lCursor.moveToNext()) {
				// Rows for which Util.getVideoInfo returns null are skipped rather than added.
				VideoInfo lVideoInfo = Util.getVideoInfo(resolver, lCursor);
				if (lVideoInfo != null) {
					lVideoList.add(lVideoInfo);
				}
			}
			lCursor.close();
		}

		// Always true, whether or not any rows were found.
		return true;
	}

	private void showEmptyView(boolean show) {
		View emptyView = mRootView.findViewById(R.id.video_empty_view);
		// If the layout lacks the empty view, this call does nothing.
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public VideoInfo getVideoItem(int pos) {
		// A position outside mVideoList throws IndexOutOfBoundsException.
		return mVideoList.get(pos);
	}

	public View getViewById(int resId) {
		return mRootView.findViewById(resId);
	}

	@Override
	public Context getContext() {
		return mActivity;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * No Looper is passed, so this binds to the looper of the thread that constructs the fragment;
	 * messages posted from the loader thread run there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				// Message 1 sets the adapter, which now holds the refilled list, swaps the loading
				// layout for the list and reports mVideoList.size() under category 5, the content
				// type the adapter reports for videos.
				mVideoListView.setAdapter(mAdapter);
				showEmptyView(mVideoList.size() == 0);
				tabPageLayout.setVisibility(View.VISIBLE);
				getResourceLayout.setVisibility(View.GONE);
				((FileExplorerTabActivity) mActivity).calcuTotalItemItem(SelectedContent.TYPE_VIDEOS, mVideoList.size());

				break;
			default:
				break;

			}
			super.handleMessage(msg);
		};
	};



	/**
	 * Paging state shared by the scroll listener, VideoTask, getVideo and pagingHandler.
	 */
	private LinearLayout pagingLoading;
	private int lastItemNum;
	private ListView listView;
	private List<VideoInfo> pullList = new ArrayList<VideoInfo>();
	private boolean ispull = false;
	/**
	 * Page size: each paged query asks for at most 9 rows.
	 */
	private int max = 9;
	/**
	 * Number of rows appended by paging so far; it serves as the offset for the next query.
	 */
	private int currentCount = 0;
	/**
	 * Set once a paged query returns no rows, which stops further paging; nothing in this class
	 * clears it.
	 */
	private boolean isnull = false;
	/**
	 * Keeps the scroll listener from starting a task while one is running.
	 */
	private boolean isThreadRun = false;
	/**
	 * The list frame and the loading layout are always shown in opposite states.
	 */
	private FrameLayout tabPageLayout = null;
	private LinearLayout getResourceLayout = null;


	/**
	 * Message codes are handled as follows: 0 rebuilds the footer and re-attaches the adapter; 1
	 * does nothing; any other code (the scroll listener sends 2) notifies the adapter, dropping
	 * the footer once the end is reached.
	 */
	private Handler pagingHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (mVideoList.size() > 0) {
					if (!isnull) {
						mVideoListView.removeFooterView(pagingLoading);
						// The footer is added only when the list holds exactly one page. With 9
						// rows and max 9 it appears; with 5 rows it does not.
						if (mVideoList.size() == max) {
							mVideoListView.addFooterView(pagingLoading);
						}
					} else {
						mVideoListView.removeFooterView(pagingLoading);
					}
					mVideoListView.setAdapter(mAdapter);
				}
				break;
			case 1:
				break;
			default:
				if (isnull) {
					mVideoListView.removeFooterView(pagingLoading);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	});
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This fires when the scroll has stopped with the last visible index equal to the
			// loaded count. Example: with 9 rows and a footer at index 9, showing the footer gives
			// lastItemNum 9 == currentCount 9, so the next page loads.
			if (currentCount == lastItemNum && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isnull && !isThreadRun) {
					// Arguments are the pagingHandler message code, the row offset and the page size.
					new VideoTask().execute(2, currentCount, max);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The index of the last visible row; for example, first 0 and 10 visible gives 9.
			lastItemNum = firstVisibleItem + visibleItemCount - 1;
			System.out.println("lastItemNum:" + lastItemNum + "totalItemCount:" + totalItemCount);
		}
	};
	/**
	 * getVideo runs in doInBackground, off the main thread; onPostExecute runs on the main thread,
	 * where the list views can be touched.
	 */
	class VideoTask extends AsyncTask<Integer, Void, Void> {

		int what;

		@Override
		protected Void doInBackground(Integer... params) {
			what = params[0];
			isThreadRun = true;
			getVideo(mVideoList, params[1], params[2]); // 查询数据
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Message 1 re-attaches the adapter, shows or hides the empty view and reports the new
			// total again.
			handler.sendEmptyMessage(1);  //取消查询时的提示框；
			// what is the first argument given to execute.
			pagingHandler.sendEmptyMessage(what); //刷新listView，通知数据变化；

			isThreadRun = false;
			showEmptyView(mVideoList.size() == 0);
			super.onPostExecute(result);
		}
		
	}

	/**
	 * 查询本地的视频
	 * 
	 * @param mVideoInfoList
	 * @param first
	 *            起始位置
	 * @param max
	 *            要查询的个数
	 */
	private void getVideo(List<VideoInfo> mVideoInfoList, int first, int max) {


		ContentResolver cr = mActivity.getContentResolver();
		// The sort string sorts by display name, then _ID, and appends a SQLite LIMIT
		// offset,count. For example, first 9 and max 9 asks for the tenth through eighteenth rows.
		// _ID keeps rows with equal names in the same order across pages.
		Cursor resultCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS_PROJECTION, null, null, ""+MediaStore.Video.Media.DISPLAY_NAME + ", "+ MediaStore.Video.VideoColumns._ID + "  limit " + first + "," + max);

		// An empty or missing result sets isnull for good and returns without touching the list or
		// currentCount.
		if ((resultCursor == null) || (resultCursor.getCount() == 0)) {
			isnull = true;
			return;
		}
		while (resultCursor.moveToNext()) {
			VideoInfo lVideoInfo = Util.getVideoInfo(cr, resultCursor);

			// With ispull set, rows go to pullList and currentCount is not advanced.
			if (ispull) {
				pullList.add(lVideoInfo);
			} else {
				mVideoInfoList.add(lVideoInfo);
			}

		}
		if (!ispull) {
			// The offset advances by the rows actually returned; for example, 9 and then a short
			// page of 4 gives 13.
			currentCount += resultCursor.getCount(); // 查询完毕，把计数增加
		}

		resultCursor.close();// 关闭

	}



}
