/*
 * Callbacks the hub uses to reach its host: item lookup, view lookup, context, refresh.
 */
package com.zenlalio.coolshare.appexplorer;

import android.content.Context;
import android.view.View;

public interface IAppInteractionListener {
   
	public AppInfo getAppItem(int position);	
	public View getViewById(int id);   
    public Context getContext();
    public boolean onRefreshAppList();
	
}
