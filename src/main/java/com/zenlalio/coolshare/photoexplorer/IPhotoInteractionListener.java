/*
 * Services a host of the photo list provides: finding views and items, context, refresh and
 * data-change hooks, and UI-thread posting.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.content.Context;
import android.view.View;

public interface IPhotoInteractionListener {
    public View getViewById(int id);
    public PhotoInfo getPhotoItem(int pos);
    public Context getContext();
    public boolean onRefreshPhotoList();
    public void onDataChanged();
    public void runOnUiThread(Runnable r);
}
