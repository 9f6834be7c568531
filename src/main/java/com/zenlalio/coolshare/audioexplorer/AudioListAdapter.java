/*
 * Adapts the fragment's audio list to rows, reusing inflated rows through a ViewHolder stored in
 * each row's tag. The constructor requires the context to implement AudioListFragmentCallBack and
 * hands it the backing list and the adapter. Outside Pick mode, binding a row tags its checkbox
 * with the AudioInfo and installs an item-click handler on the list view. A click flips Selected,
 * asks the hub to record it, then updates the icon, the activity's checkbox map, the action bar
 * title and the checked count.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.util.List;

public class AudioListAdapter extends ArrayAdapter<AudioInfo> {
	private static final String TAG = "AudioListAdapter";
	private Context mContext;
	private List<AudioInfo> lAudioInfos;
	private LayoutInflater mInflater;
	private AudioViewInteractionHub mAudioViewInteractionHub;
	private AudioListFragmentCallBack mAudioListFragmentCallBack;

    public AudioListAdapter(Context context, int textViewResourceId,
			List<AudioInfo> objects, AudioViewInteractionHub audioViewInteractionHub,ListView audioListView) {

		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// Same list instance the fragment refills, so getItem and the count reflect a refill once
		// the list view is rebound or notified.
		lAudioInfos = objects;
		mContext = context;
		mAudioViewInteractionHub = audioViewInteractionHub;
		mAudioListView = audioListView;
		// Throws ClassCastException if the context does not implement the callback; the callback
		// gets the live list once, here.
		mAudioListFragmentCallBack = (AudioListFragmentCallBack) mContext;
		mAudioListFragmentCallBack.checkAllAudio(lAudioInfos, this);
	}

    public AudioInfo getItem(int position) {

    	return lAudioInfos.get(position);
    }

    public long getItemId(int position) {

    	// Ids are positions, so they are not stable across a refill that reorders or removes rows.
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

    	
    	AudioInfo mAudioInfo = this.getItem(position);
    	View view = null;
    	ViewHolder viewHolder = null;
    	// A recycled row already carries its ViewHolder, set when it was first inflated, so
    	// findViewById runs only for new rows.
    	if (convertView != null) {
    		view = convertView;
    		viewHolder = (ViewHolder) view.getTag();
    	} else {
    		view = mInflater.inflate(R.layout.audio_browse_item, parent, false);
    		viewHolder = new ViewHolder();
    		viewHolder.tvAudioName = (TextView) view.findViewById(R.id.audio_name);
    		viewHolder.tvAudioArtist = (TextView) view.findViewById(R.id.audio_artist);
    		viewHolder.tvAudioSize = (TextView) view.findViewById(R.id.audio_size);
    		viewHolder.ivAudioImage = (ImageView) view.findViewById(R.id.audio_image);
    		viewHolder.ivAudioCheckbox = (ImageView) view.findViewById(R.id.audio_checkbox);
    		view.setTag(viewHolder);
    	}

		
    	viewHolder.tvAudioName.setText(mAudioInfo.audioName);
    	// An artist equal to MediaStore's "<unknown>" marker is shown as R.string.other instead.
    	viewHolder.tvAudioArtist.setText(mAudioInfo.audioArtist.equals("<unknown>")?mContext.getResources().getString(R.string.other):mAudioInfo.audioArtist);
    	
    	viewHolder.tvAudioSize.setText(Util.convertStorage(mAudioInfo.audioSize));
    	
    	final ImageView checkbox = viewHolder.ivAudioCheckbox;
		// In Pick mode the icon is always unselected, and the checkbox is neither tagged nor wired
		// to the click handler from this row.
		if (mAudioViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
			checkbox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
			
		} else {
			if (mAudioInfo.Selected) {
				checkbox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected));
				

			} else {
				checkbox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));

			}
			// The tag is how onListItemClick gets back from a clicked row view to its AudioInfo.
			checkbox.setTag(mAudioInfo);
			// Every bind sets the list's listener again; each instance routes to this adapter's
			// onListItemClick, so which one is current makes no difference.
			mAudioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	   onListItemClick(parent, view, position, id);
            	}
            	}) ;
			view.setSelected(mAudioInfo.Selected);
		}
		
    	return view;
    }
    
    /**
     * Flips Selected before asking the hub, so the hub sees the new state; if the hub returns
     * false, the flip is undone. Example: an unselected row is clicked, Selected becomes true, and
     * the hub records it and returns true. The icon turns to selected and the checkbox is stored
     * under audioUri in the activity's map. Rows without the checkbox view are ignored.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id){   	
    	ImageView img = (ImageView) view.findViewById(R.id.audio_checkbox);
    	if (img == null){
    		return;
    	}
    	AudioInfo lAudioInfo = (AudioInfo) img.getTag();
    	lAudioInfo.Selected = !lAudioInfo.Selected;
		if (mAudioViewInteractionHub.onCheckItem(lAudioInfo, view)) {
			if (lAudioInfo.Selected) {
			img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected));
			SelectedCheckBox  selectedCheckBox = new SelectedCheckBox ();
        	selectedCheckBox.checkboxImage = img;
        	((FileExplorerTabActivity)mContext).getsSelectedCheckBoxMap().put(lAudioInfo.audioUri, selectedCheckBox);
			}else{
			img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
			}

		} else {
			lAudioInfo.Selected = !lAudioInfo.Selected;
		}
    	
    	// Built from the final Selected state after any undo, so the title and checked-count
    	// updates match what the row shows.
    	SelectedContent sContent = new SelectedContent();
    	sContent.contentType = SelectedContent.TYPE_MUSIC;
    	sContent.contentName = lAudioInfo.audioName;
    	sContent.contentSize = lAudioInfo.audioSize;
    	sContent.contentUri = lAudioInfo.audioUri.toString();
    	LogUtil.d(TAG, sContent.contentUri);
    	((FileExplorerTabActivity)mContext).updateActionbarTitle(lAudioInfo.Selected, lAudioInfo.audioUri, sContent);
    	
    	((FileExplorerTabActivity)mContext).calcuCheckedItem(SelectedContent.TYPE_MUSIC, lAudioInfo.Selected);
    }

    static class ViewHolder {
		public TextView tvAudioName;
		public TextView tvAudioArtist;
		public TextView tvAudioSize;
		public ImageView ivAudioImage;
		public ImageView ivAudioCheckbox;
    }
    
    /**
     * Implemented by the hosting activity and called once from the adapter's constructor.
     */
    public interface AudioListFragmentCallBack{
    	void checkAllAudio(List<AudioInfo> lAudioInfos, AudioListAdapter audioListAdapter);
    }
    
    private ListView mAudioListView;

}
