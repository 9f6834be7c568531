/*
 * Callbacks the video hub uses to reload the list, fetch an item by position, find views and get a
 * context.
 */
package com.zenlalio.coolshare.videoexplorer;

import android.content.Context;
import android.view.View;

public interface IVideoInteractionListener {
	public boolean onRefreshVideoList();

	public VideoInfo getVideoItem(int pos);

	public View getViewById(int id);

	public Context getContext();

}
