/*
 * Renders AppInfo items in a GridView with name, size, icon and a selection overlay, and turns
 * grid clicks into selection changes. The constructor casts the activity to
 * AppListFragmentCallBack and hands it the list and this adapter at once. getView reuses rows
 * through a ViewHolder kept in the row tag and tags each icon view with the apk path, so late icon
 * callbacks can find the row still showing that app. A click flips AppInfo.Selected, records it in
 * the hub's checked list and reports it to FileExplorerTabActivity through its checkbox map,
 * action bar title and checked count; Pick mode hides the selection overlay instead.
 */
package com.zenlalio.coolshare.appexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.coolshare.BuildConfig;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.cloneit.LoadImageRequestThread;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
	private LayoutInflater mInflater;
	private List<AppInfo> lAppInfos;
	private AppViewInteractionHub mAppViewInteractionHub;
	private Activity mActivity;
	private AppListFragmentCallBack mAppListFragmentCallBack;
	private String moduleCategory;
	private boolean bReceiverIsGroupOwner = false;
	private GridView mAppGridView;
	private Point mPoint;
	
	/**
	 * Shared across getView calls and overwritten on each, so it only holds the holder of the row
	 * currently being bound.
	 */
	private ViewHolder viewHolder = null;
	
	public AppListAdapter(Activity activity, int textViewResourceId,
			List<AppInfo> objects,
			AppViewInteractionHub lAppViewInteractionHub,
			GridView mAppGridView,String moduleCategory,
			boolean bReceiverIsGroupOwner) {
		super(activity, textViewResourceId, objects);
		mInflater = LayoutInflater.from(activity);
		this.lAppInfos = objects;
		this.mActivity = activity;
		this.mAppViewInteractionHub = lAppViewInteractionHub;
		this.mAppGridView = mAppGridView;
		this.moduleCategory = moduleCategory;
		this.bReceiverIsGroupOwner = bReceiverIsGroupOwner;
		// 48 dp converted to pixels gives a square target size for the icons requested from
		// NativeImageLoader.
		int itemw = Utils.dip2px(activity, 48f);
		mPoint = new Point(itemw, itemw);
		// The activity must implement AppListFragmentCallBack, or this cast throws
		// ClassCastException.
		mAppListFragmentCallBack = (AppListFragmentCallBack) activity;
		// Runs during construction, before the adapter is attached to any grid.
		mAppListFragmentCallBack.checkAllApk(lAppInfos,this);
	}

	public AppInfo getItem(int position) {
		// Reads the list passed to the constructor, so clearing or refilling that list outside
		// changes what the adapter returns.
		return lAppInfos.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo mAppInfo = getItem(position);
		
		View view;
		if(convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder)view.getTag();
			// A recycled row still shows the previous app's icon, so it is reset to the
			// placeholder before the new icon is chosen.
			viewHolder.ivAppIcon.setImageResource(R.drawable.file_icon_apk);
			
		} else { //初始化每个item的view
			view = mInflater.inflate(R.layout.app_browse_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvAppName	  = (TextView) view.findViewById(R.id.app_name);
			viewHolder.tvAppSize	  = (TextView) view.findViewById(R.id.app_size);
			viewHolder.ivAppIcon  	  = (ImageView) view.findViewById(R.id.app_icon);
			viewHolder.ivAppCheckbox  = (ImageView) view.findViewById(R.id.app_checkbox);
			viewHolder.ivIconFrame = (ImageView) view.findViewById(R.id.border_appicon_frame);
			view.setTag(viewHolder);
			
		}
		
		
		viewHolder.tvAppName.setText(mAppInfo.appName);
        viewHolder.tvAppSize.setText(Util.convertStorage(mAppInfo.appSize));
        
        ImageView lImageView = viewHolder.ivAppIcon;
        
		// tag the icon with the apk path so async loaders can find it
		lImageView.setTag(mAppInfo.appDir );    
        Bitmap bitmap = null;
        // Only this path can set bitmap here: a non-null return is shown at once, otherwise the
        // placeholder stays until the callback delivers one.
        if("one_to_one_share".equalsIgnoreCase(moduleCategory)){
	         bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mActivity, mAppInfo.appDir, mPoint, 
		             new NativeImageLoader.NativeImageCallBack() {
		                 @Override
		                 public void onImageLoader(Bitmap bitmap, String path) {
		                     // If the row was rebound to another app meanwhile, its tag no longer
		                     // equals this path, the lookup returns null and the late bitmap is
		                     // dropped.
		                     ImageView mImageView = (ImageView) mAppGridView.findViewWithTag(path);
		                     if (bitmap != null && mImageView !=null) {
		                         mImageView.setImageBitmap(bitmap);
		                     }
		                 }
		             });
	        
        }else if("Cloneit".equalsIgnoreCase(moduleCategory)){
        	 new Thread(new LoadImageRequestThread(mAppInfo.appDir,SelectedContent.TYPE_APPLICATIONS,bReceiverIsGroupOwner, 
        			 	new NativeImageLoader.NativeImageCallBack() {
		                 @Override
		                 public void onImageLoader(Bitmap bitmap, String path) {
		                     ImageView mImageView = (ImageView) mAppGridView.findViewWithTag(path);
		                     if (bitmap != null && mImageView !=null) {
		                         mImageView.setImageBitmap(bitmap);
		                     }
		                 }
        	 })).start();
        	
        }
        
         if(bitmap != null) {
        	lImageView.setImageBitmap(bitmap);
        	
         }else 
        	lImageView.setImageResource(R.drawable.file_icon_apk);
         
        ImageView cb = viewHolder.ivAppCheckbox;
        // In Pick mode the checkbox and frame are hidden and this bind sets no click listener.
        if (mAppViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
        	cb.setVisibility(View.GONE);
        	viewHolder.ivIconFrame.setVisibility(View.GONE);
        	
        }else {
        	 if (mAppInfo.Selected ) {
        		cb.setVisibility(View.VISIBLE);
        		viewHolder.ivIconFrame.setVisibility(View.VISIBLE);
        	 } else {
        		cb.setVisibility(View.GONE);
        		viewHolder.ivIconFrame.setVisibility(View.GONE);
        	 }
        	 // The checkbox carries its AppInfo so onListItemClick can recover the item from the
        	 // clicked view.
        	 cb.setTag(mAppInfo);
        	 viewHolder.ivIconFrame.setTag(mAppInfo.appDir + "ICON_FRAME");
        	 
        	 // The listener belongs to the whole grid and is reassigned on every non-Pick bind;
        	 // each copy just forwards to onListItemClick.
        	 mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     onListItemClick(parent, view, position, id);
                 }
             });
        	 
        	  view.setSelected(mAppInfo.Selected);
        }
        
		return view;
	}
	
	
	/**
	 * Flips Selected, then lets the hub accept it; if the hub refused, the flip is undone. For an
	 * unselected app, a click makes Selected true, the hub adds it to its checked list, the
	 * checkbox and frame show, a SelectedCheckBox is stored under appUri, and calcuCheckedItem
	 * receives TYPE_APPLICATIONS with true.
	 */
	private void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        ImageView iv = (ImageView) v.findViewById(R.id.app_checkbox); 
        ImageView iconFrame = (ImageView) v.findViewById(R.id.border_appicon_frame); 
        
        // The assert runs only when DEBUG is true and JVM assertions are enabled; it checks the
        // tag that getView put on the checkbox.
        if (BuildConfig.DEBUG) assert (null != iv && null != iv.getTag());
        AppInfo lAppInfo = (AppInfo) iv.getTag();
        lAppInfo.Selected = ! lAppInfo.Selected;
        
        if (mAppViewInteractionHub.onCheckItem(lAppInfo, v)) {
            if (lAppInfo.Selected) {
            	
                iv.setVisibility(View.VISIBLE);
                iconFrame.setVisibility(View.VISIBLE);
                
                SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
				selectedCheckBox.checkboxImage = iv;
				selectedCheckBox.selectedBgImage = iconFrame;
				
				((FileExplorerTabActivity)mActivity).getsSelectedCheckBoxMap().put(lAppInfo.appUri, selectedCheckBox);
				
            } else {
            	
                iv.setVisibility(View.GONE);
                iconFrame.setVisibility(View.GONE);
            }

        } else {
            lAppInfo.Selected = !lAppInfo.Selected;
        }
        
        SelectedContent selectedContent = new SelectedContent();
		selectedContent.contentType = SelectedContent.TYPE_APPLICATIONS;
		selectedContent.contentName = lAppInfo.appName;
		selectedContent.contentSize = lAppInfo.appSize;
		// appUri must be non-null here, since toString is called on it.
		selectedContent.contentUri = lAppInfo.appUri.toString();
		// The apk icon is loaded into appIcon on each click, whether the app became selected or
		// not.
		lAppInfo.appIcon = Utils.drawable2Bitmap( 
			Util.getApkIcon(mActivity, lAppInfo.appDir));
		
		((FileExplorerTabActivity)mActivity).updateActionbarTitle(
				lAppInfo.Selected, lAppInfo.appUri, selectedContent);
		
		((FileExplorerTabActivity)mActivity).calcuCheckedItem(
				SelectedContent.TYPE_APPLICATIONS, lAppInfo.Selected);
    }

	/**
	 * Implemented by the hosting activity; it receives the item list and the adapter while the
	 * adapter is being constructed.
	 */
	public interface AppListFragmentCallBack{
		void checkAllApk(List<AppInfo> lAppInfos, AppListAdapter lAppListAdapter);
	}
	
	/**
	 * Caches a row's child views so reused rows skip findViewById; it is stored as the row view's
	 * tag.
	 */
	static class ViewHolder {
		public TextView tvAppName;
		public TextView tvAppSize;
		public ImageView ivAppIcon;
		public ImageView ivAppCheckbox;
		public ImageView ivIconFrame;
	}
}
