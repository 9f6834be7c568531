/*
 * Fills send_browse_item rows from a list of SelectedContent, setting each row's name, category
 * label and formatted size. While binding it also records the row's cancel icon and progress bar
 * under the item's contentUri, in two maps that getImageMap and getProgressMap hand out. Holders
 * of those maps can then reach the live widgets of any item on screen by its URI.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.ContentCategoryHelper;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends ArrayAdapter<SelectedContent> {
	private List<SelectedContent> contentList;
	private LayoutInflater mInflater;
	/**
	 * Static, so every constructor call replaces it, and all instances use the context of the most
	 * recently built adapter.
	 */
	private static Context mContext;
	/**
	 * Keyed by contentUri. Because getView clears a recycled view from the values first, each
	 * cancel icon sits under at most one key.
	 */
	private Map<String, ImageView> imageMap = new HashMap<String, ImageView>();
	private Map<String, ProgressBar> progressMap = new HashMap<String, ProgressBar>();
	
	
	public ContentListAdapter(Context context, int resource,
			List<SelectedContent> objects) {
		super(context, resource, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		contentList = objects;
	}
	
	public Map<String, ImageView> getImageMap() {
		return imageMap;
	}

	public Map<String, ProgressBar> getProgressMap() {
		return progressMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.send_browse_item, parent, false);
		}
		SelectedContent lSelectedContent = contentList.get(position);

		Util.setText(view, R.id.content_name, lSelectedContent.contentName);
		// The category resource id is looked up by contentType and formatted into
		// R.string.content_type. An unmapped type leaves no id to pass to getString.
		Util.setText(view,
				R.id.content_type,
				mContext.getString(
						R.string.content_type,
						mContext.getResources().getString(
								ContentCategoryHelper.categoryNames.get(lSelectedContent.contentType))));
		Util.setText(view, R.id.content_size, Util.convertStorage(lSelectedContent.contentSize));
	    ImageView lContentCancel = (ImageView) view.findViewById(R.id.content_cancel);
	    ProgressBar lProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
	    // This map stores the cancel icon, not the content_image view. A recycled row first drops
	    // the entries of the item it showed before.
	    imageMap.values().remove(lContentCancel);
	    progressMap.values().remove(lProgressBar);
	    // A second item with the same contentUri overwrites the earlier entry. Only the row bound
	    // last stays reachable.
	    imageMap.put(lSelectedContent.contentUri, lContentCancel);
	    progressMap.put(lSelectedContent.contentUri, lProgressBar);
		
		return view;
	}

}
