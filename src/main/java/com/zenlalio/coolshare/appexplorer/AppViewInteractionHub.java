/*
 * Sits between the hosting fragment and the adapter: it reaches the fragment only through
 * IAppInteractionListener, forwarding item lookups and refresh requests. Construction looks up the
 * grid and the operation bar through getViewById, so the listener's views must already exist. It
 * keeps the checked apps in the order they were checked.
 */
package com.zenlalio.coolshare.appexplorer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;

import java.util.ArrayList;

public class AppViewInteractionHub {
private GridView mAppGridView;
	
	private ArrayList<AppInfo> mCheckedAppNameList = new ArrayList<AppInfo>();
	
	private View mConfirmOperationBar;
	private  FileViewInteractionHub.Mode mCurrentMode;
	protected Context mContext;
	private IAppInteractionListener mAppViewListener;
	private ProgressDialog progressDialog;
	
	public AppViewInteractionHub(IAppInteractionListener listener){
		// Evaluated only when JVM assertions are enabled; otherwise a null listener fails in
		// setup.
		assert(listener != null);
		mAppViewListener = listener;
		setup();
		mContext = mAppViewListener.getContext();
	}

	public AppInfo getAppItem(int pos)
	{
		return mAppViewListener.getAppItem(pos);
	}
  public boolean onRefreshAppList()
  {
   return  mAppViewListener.onRefreshAppList(); 
  }
  
  /**
   * Builds a new dialog on each call, indeterminate and not cancelable, so it stays until
   * dismissed in code.
   */
  private void showProgress(String info) {
	    progressDialog = new ProgressDialog(mContext);
	    progressDialog.setMessage(info);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	}
  
	public  boolean canShowCheckBox() {
		// True whenever the operation bar is hidden or gone.
		return mConfirmOperationBar.getVisibility() != View.VISIBLE;
	}
	
	public  ArrayList<AppInfo> getSelectedAppList() {
		return mCheckedAppNameList;
	}
	
	public FileViewInteractionHub.Mode getMode() {
		return mCurrentMode;
	}
	
	// always reports the check as handled
	public boolean onCheckItem(AppInfo m, View v) {	
	
		// Selected apps are appended and deselected ones removed; remove uses equals, which
		// AppInfo does not override, so it removes the first entry that is the same object.
		if(m.Selected)
		{
			mCheckedAppNameList.add(m);
		}
		else
		{
			mCheckedAppNameList.remove(m);
		}
	
		return true;
	}
	
	protected void setup(){
		setupAppGridView();
		setupOperationPane();
	}
	
	private void setupOperationPane() {
		mConfirmOperationBar = mAppViewListener.getViewById(R.id.moving_operation_bar);
	
	}
	
	    	
	private void setupAppGridView() {
		
		mAppGridView = (GridView) mAppViewListener.getViewById(R.id.app_path_list);
		
		mAppGridView.setLongClickable(true);
	}
}
