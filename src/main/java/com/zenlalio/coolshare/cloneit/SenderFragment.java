/*
 * Shows the sending side of a clone transfer and starts the socket thread once a Wi-Fi P2P
 * connection forms. The group owner runs GOCloneitSocketHandler, while a peer runs
 * GCCloneitSocketHandler toward the owner's address. Each thread gets two handlers: one for status
 * messages and one for overall progress. onActivityCreated must run before either handler gets a
 * message, because both use views it looks up. The "isContinueSend" flag in the "share_vlaue"
 * preferences makes one connection callback start no thread.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.utils.CalculateAnimTrack;
import com.zenlalio.coolshare.utils.CustomProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SenderFragment extends Fragment implements
		WifiP2pManager.ConnectionInfoListener {
	private static final String TAG = "SenderFragment";
	private Activity mActivity;
	private View mContentView = null;

	private CustomProgressBar customProgressBar = null;
	private ArrayList<SelectedContent> mContentList = new ArrayList<SelectedContent>();
	private RelativeLayout sendFielAnimLayout;
	private HashMap<Uri, SelectedContent> mSelectMap;
	
	public Handler getHandler() {
		return handler;
	}

	public Handler getGlobalProgressHandler() {
		return globalProgressHandler;
	}

	/**
	 * Handles status messages. A value of -1 marks the start of a file: its SelectedContent is
	 * kept and what is rewritten to 0. Other values up to 100 pass through. Values above 100 start
	 * the send animation, copy the current selection and save RECEIVER_ADDRESS.
	 */
	private Handler handler = new Handler() {
		SelectedContent selectedContent = null;
		@Override
		public void handleMessage(Message msg) {
			if (msg.what <= 100) {
				if (msg.what == -1) {
					selectedContent = (SelectedContent) msg.getData()
							.getSerializable("selectedContent");
					msg.what = 0;
					LogUtil.d(TAG, "start send file time:"
							+ System.currentTimeMillis());
				}
			} else {
					// Reads the static map at the moment the message arrives, so the copy made by
					// refreshContentList matches the selection at that time.
					mSelectMap = CloneitActivity.mSelectMap;
					// The two points are used here only for logging.
					Point[] point = CalculateAnimTrack
							.caculeteAnimTrack(mActivity);
					Point topPoint = point[0];
					Point downPoint = point[1];
					LogUtil.d(TAG, "topPoint(" + topPoint.x + "," + topPoint.y
							+ ")");
					LogUtil.d(TAG, "downPoint(" + downPoint.x + ","
							+ downPoint.y + ")");
					sendFielAnimLayout.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							mActivity, R.anim.scale_anim_up_transfer);
					sendFielAnimLayout.startAnimation(animation);
					refreshContentList();
				
				SharedPreferences sharedPref = getActivity()
						.getSharedPreferences("share_vlaue",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				String receiverIP = msg.getData().getString("RECEIVER_ADDRESS");
				editor.putString("RECEIVER_ADDRESS", receiverIP);
				// commit() writes synchronously, so the address is stored before this message
				// finishes.
				editor.commit();
				
				
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * msg.what carries the overall percentage. For example, 42 moves the bar to 42 and leaves the
	 * animation running, while 100 also hides and stops the send animation.
	 */
	private Handler globalProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (customProgressBar != null) {
				customProgressBar.setProgress(msg.what);
			}
			if (msg.what == 100) {
	              
	              sendFielAnimLayout.setVisibility(View.GONE); 
	              sendFielAnimLayout.clearAnimation();
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated");
		// The bar and animation layout are looked up in the activity's layout, not a view of this
		// fragment.
		mActivity = getActivity();
		customProgressBar = (CustomProgressBar) mActivity
				.findViewById(R.id.send_file_progress_bar);
		
		 sendFielAnimLayout = (RelativeLayout) mActivity
					.findViewById(R.id.send_file_anim);
		
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"share_vlaue", Context.MODE_PRIVATE);
		// When the flag is set, this callback starts no thread and clears the flag, so the next
		// callback starts one.
		boolean isContinueSend = sharedPref.getBoolean("isContinueSend", false);
		if (!isContinueSend) {
			// In or not group owner
			if (wifiP2pInfo.isGroupOwner) {
				LogUtil.d(TAG, "Connected as group owner");

				Thread thread = new GOCloneitSocketHandler(mActivity, handler,
						globalProgressHandler, true);
				thread.start();
			} else {
				// 作为Client端进行传输文件
				LogUtil.d(TAG, "Connected as peer");
				Thread thread = new GCCloneitSocketHandler(mActivity, handler,
						globalProgressHandler, true,
						wifiP2pInfo.groupOwnerAddress);
				thread.start();
			}
		} else {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("isContinueSend", false);
			editor.commit();
		}

	}

	public void setCurrentView(String deviceAddress,View mContentView) {
		
		
	}

	public void resetViews() {
	}


	/**
	 * Rebuilds mContentList from the map's values in the map's iteration order. When the map is
	 * null, the list stays empty. True is returned on both paths.
	 */
	public boolean refreshContentList() {
		mContentList.clear();
         if(mSelectMap !=null){
        	 LogUtil.d(TAG, "mSelectMap is not null");
        	 Collection<SelectedContent> selectedContents = mSelectMap.values();
        	 for (SelectedContent selectedContent : selectedContents) {
				mContentList.add(selectedContent);
			};
        	 return true;
         }
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDetach() {		
		super.onDetach();
	
	}
}
