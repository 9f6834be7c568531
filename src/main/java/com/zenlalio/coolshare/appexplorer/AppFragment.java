/*
 * Shows the device's non-system installed apps in a grid and reloads them when storage mounts or
 * unmounts. onCreateView builds an AppViewInteractionHub and starts GetAppsThread; that thread
 * asks the hub to refresh, the hub calls back into onRefreshAppList here to refill mAppList, and
 * the thread then sorts it by name and builds the AppListAdapter. Message 1 on the handler binds
 * the adapter and swaps the loading layout for the tab page on the main thread. mAppList is the
 * one list shared by the fragment, the adapter and the hub's item lookups, cleared and refilled in
 * place on each reload.
 */
package com.zenlalio.coolshare.appexplorer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppFragment extends Fragment implements IAppInteractionListener,
											FileExplorerTabActivity.IBackPressedListener{
	private static final String LOG_TAG = "AppViewActivity";

	private ArrayList<AppInfo> mAppList = new ArrayList<AppInfo>();

	private AppListAdapter mAdapter;
	private GridView mAppGridView;
	private AppViewInteractionHub mAppViewInteractionHub;
	private Activity mActivity;
	private View 				 mRootView;
	
	private FrameLayout tabPageLayout = null;
	private LinearLayout getResourceLayout = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.app_explorer_list, container, false);
		
		ActivitiesManager.getInstance().registerActivity("AppView", mActivity);
		// Must come after mActivity and mRootView are set: the hub's constructor looks up the grid
		// and the operation bar through getViewById and reads getContext.
		mAppViewInteractionHub = new AppViewInteractionHub(this);
		Intent intent = mActivity.getIntent();
		intent.getAction();
		
		// Both layouts are found before the loader thread starts, since the handler and the
		// receiver toggle them.
		tabPageLayout =(FrameLayout)mRootView.findViewById(R.id.app_content_frame);
    	getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
    	
        new GetAppsThread().start();
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: data URI, and a filter with no data scheme matches
        // only intents without data, so this scheme is needed for them to arrive.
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
			new GetAppsThread().start();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view registers and
		// unregisters the receiver once.
		mActivity.unregisterReceiver(mReceiver);
	}


	/**
	 * Clears mAppList in place and refills it with one AppInfo per package whose flags lack
	 * FLAG_SYSTEM; it runs on GetAppsThread and returns true in every case.
	 */
	public boolean onRefreshAppList() {
		ArrayList<AppInfo> result= mAppList;
		result.clear();
		
		List<PackageInfo> packs = mActivity.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			// only non-system apps
			if ((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo lAppInfo= Util.getAppInfo(mActivity, packs.get(i));
												
				// The size is what available() reports on a stream opened on appUri; if opening or
				// reading fails, the stack trace is printed and the app is still added with
				// whatever appSize it already had.
				try{
				      ContentResolver cr = mActivity.getApplicationContext().
		            		    getContentResolver();
		              
		              InputStream is = cr.openInputStream(lAppInfo.appUri);
		              lAppInfo.appSize = is.available();
		              is.close();
		            }
		            catch(Exception e) {
		              e.printStackTrace();
		            }
				
					if(lAppInfo != null) {
						result.add(lAppInfo);
					}
				}
		}
	
		return true;
	
	}
	
	/**
	 * Looks the view up on each call and does nothing if the layout has no empty view.
	 */
	private void showEmptyView(boolean show){
	    View view = mRootView.findViewById(R.id.app_empty_view);
	    if(view != null){
	        view.setVisibility(show ? View.VISIBLE : View.GONE);
	    }
	}
  
	   private class GetAppsThread extends Thread {
		    @Override
		    public void run() {
		    	 mAppViewInteractionHub.onRefreshAppList();
		    	 
		    	 // String.compareTo compares UTF-16 code units, so the order is case-sensitive:
		    	 // "Zoo" sorts before "apple" because 'Z' (90) is below 'a' (97).
		    	 Collections.sort(mAppList, new Comparator<AppInfo>() {
			         @Override
			         public int compare(AppInfo object1, AppInfo object2) {
			             return object1.appName.compareTo(object2.appName);
			         }
			     });
		    	 
		    	 mAppGridView = (GridView)mRootView.findViewById(R.id.app_path_list);
		    	 // A new adapter is built on each reload over the same mAppList;
		    	 // "one_to_one_share" selects the NativeImageLoader icon path and false is the
		    	 // group-owner flag.
		    	 mAdapter = new AppListAdapter(mActivity, R.layout.app_browse_item,
		                 mAppList, mAppViewInteractionHub,mAppGridView,"one_to_one_share",false);
		    	 
		    	 // Message 1 sets the adapter on the grid, hides the loading layout, shows the tab
		    	 // page and reports the app count, all on the main thread.
		    	 handler.sendEmptyMessage(1);    	 
		    }
		}
	   
	   /**
	    * Built with the no-argument constructor, so it is bound to the looper of the thread that
	    * constructs the fragment, and messages sent from GetAppsThread are handled there.
	    */
	   Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 1:
					mAppGridView.setAdapter(mAdapter);
					// The empty view appears only when the reload found zero apps.
					showEmptyView(mAppList.size() == 0);
					tabPageLayout.setVisibility(View.VISIBLE);
					getResourceLayout.setVisibility(View.GONE);
					((FileExplorerTabActivity)mActivity).calcuTotalItemItem(
							SelectedContent.TYPE_APPLICATIONS, mAppList.size());
					break;
				

				default:
					break;
				}
				super.handleMessage(msg);
			
			}

			
	   };
	   
		@Override
		public AppInfo getAppItem(int position) {
			// Indexes straight into mAppList; a position outside its current size throws
			// IndexOutOfBoundsException.
			return mAppList.get(position);
		}


		@Override
		public View getViewById(int id) {
			// Resolves against mRootView, so it only works once onCreateView has inflated it; the
			// hub calls it during its own construction.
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
