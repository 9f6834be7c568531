/*
 * Binds SelectedContent items into receive_browse_item rows. It reuses text views through a
 * ViewHolder and registers each row's cancel button, open button and progress bar by contentUri in
 * three maps that the getters expose. Count, item and id come from its own contentList field, so
 * setContentList changes which items the rows show.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.fileexplorer.ContentCategoryHelper;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveContentListAdapter extends ArrayAdapter<SelectedContent> {
	private static final String TAG = "ReceiveContentListAdapter";
	/**
	 * Replaced by the constructor's list. getCount and getItem read this field, not the list given
	 * to ArrayAdapter.
	 */
	private List<SelectedContent> contentList = new ArrayList<SelectedContent>();
	private Context mContext;
	private LayoutInflater mInflater; 
	private Map<String, Button> cancelButtonMap = new HashMap<String, Button>();
	private Map<String, Button> openButtonMap = new HashMap<String, Button>();
	private Map<String, ProgressBar> progressMap = new HashMap<String, ProgressBar>();
	
	public ReceiveContentListAdapter(Context context, int resource, List<SelectedContent> objects) {
		super(context, resource, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		contentList = objects;
	}
	
    /**
     * Only swaps the reference. Rows change on the next redraw, such as after
     * notifyDataSetChanged.
     */
    public void setContentList(List<SelectedContent> contentList) {
		this.contentList = contentList;
	}
	
	public Map<String, Button> getCancelButtonMap() {
		return cancelButtonMap;
	}

	public Map<String, Button> getOpenButtonMap() {
		return openButtonMap;
	}

	public Map<String, ProgressBar> getProgressMap() {
		return progressMap;
	}
	
	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public SelectedContent getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder comes from the recycled view's tag, set when that view was inflated. It saves
		// repeated findViewById calls for the three text views.
		ViewHolder holder;
        View view; 
        // Fetched before the recycle check because the URI keys the maps below.
        SelectedContent lSelectedContent = getItem(position);
		
        if (convertView != null) {
        	view = convertView;
        	holder = (ViewHolder) view.getTag();
        } else {
        	view = mInflater.inflate(R.layout.receive_browse_item, parent, false);
        	holder = new ViewHolder();
        	
			holder.tvContentName = (TextView) view.findViewById(R.id.receive_content_name);
			holder.tvContentType = (TextView) view.findViewById(R.id.receive_content_type);
			holder.tvContentSize = (TextView) view.findViewById(R.id.receive_content_size);
		    holder.lContentImage = (ImageView) view.findViewById(R.id.receive_content_image);
		    view.setTag(holder);
        }
        
        // Buttons and progress bars are registered by contentUri on every bind, recycled rows
        // included, after dropping the entry of the item the row showed before. A duplicate URI
        // overwrites the earlier entry.
        Button cancelbutton = (Button)view.findViewById(R.id.receive_cancel);
        Button openbutton = (Button)view.findViewById(R.id.open_file);
        ProgressBar progbar = (ProgressBar)view.findViewById(R.id.receive_progress_bar);
        cancelButtonMap.values().remove(cancelbutton);
        openButtonMap.values().remove(openbutton);
        progressMap.values().remove(progbar);
        cancelButtonMap.put(lSelectedContent.contentUri, cancelbutton);
        // Logs each registration with its position, to trace which URI owns which widgets.
        LogUtil.d(TAG, "cancelButtonMap" + position + ": " + lSelectedContent.contentUri);
        openButtonMap.put(lSelectedContent.contentUri, openbutton);
        LogUtil.d(TAG, "openButtonMap" + position + ": " + lSelectedContent.contentUri);
        progressMap.put(lSelectedContent.contentUri, progbar);
        LogUtil.d(TAG, "progressMap" + position + ": " + lSelectedContent.contentUri);
        
        holder.tvContentName.setText(lSelectedContent.contentName);
        // The category label is resolved from contentType as in the send list and then formatted
        // into R.string.content_type.
        holder.tvContentType.setText(mContext.getString(R.string.content_type,
				mContext.getResources().getString(
						ContentCategoryHelper.categoryNames.get(lSelectedContent.contentType))));
        holder.tvContentSize.setText(Util.convertStorage(lSelectedContent.contentSize));
		
		return view;
	}
	
	/**
	 * Holds the views found once per inflated row. It travels with the row as its tag.
	 */
	static class ViewHolder {
		public TextView tvContentName;
		public TextView tvContentType;
		public TextView tvContentSize;
		public ImageView lContentImage;
	}

}
