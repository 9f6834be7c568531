/*
 * List row that binds itself to an AudioInfo. In Pick mode it hides the checkbox; otherwise it
 * shows the selection icon, tags the checkbox and installs an item-click handler on the list view.
 * Clicks follow the same flip-then-ask-the-hub flow as AudioListAdapter and update the icon, the
 * activity's checkbox map and the action bar title, but they do not call calcuCheckedItem.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.fileexplorer.Util;

public class AudioListItem extends LinearLayout {
	private static final String TAG = "AudioListItem";
	private AudioViewInteractionHub mAudioViewInteractionHub;
    private Context mContext;

    public AudioListItem(Context context) {

        super(context);
        mContext = context;
    }

    public AudioListItem(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
    }

    /**
     * Keeps the hub for later clicks; the list view is used only to install the click handler. The
     * name, artist and size texts are set in both modes.
     */
    public final void bind(AudioInfo lAudioInfo, AudioViewInteractionHub audioViewInteractionHub,ListView audioListView) {

    	mAudioViewInteractionHub = audioViewInteractionHub;
		final ImageView checkbox = (ImageView) findViewById(R.id.audio_checkbox);
		if (audioViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
			checkbox.setVisibility(View.GONE);
		} else {
			checkbox.setImageDrawable(lAudioInfo.Selected ? mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected) : mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
			checkbox.setTag(lAudioInfo);
			audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	   onListItemClick(parent, view, position, id);
	            	}
	            	}) ;
			this.setSelected(lAudioInfo.Selected);
		}

    	Util.setText(this, R.id.audio_name, lAudioInfo.audioName);
    	// An artist equal to the MediaStore "<unknown>" marker shows R.string.other instead.
    	Util.setText(this, R.id.audio_artist,lAudioInfo.audioArtist.equals("<unknown>")? getResources().getString(R.string.other):lAudioInfo.audioArtist);
    	Util.setText(this, R.id.audio_size, Util.convertStorage(lAudioInfo.audioSize));

    }
    
    
    /**
     * Selected is flipped first and restored if the hub returns false. The icon is redrawn for
     * either state, and a map entry keyed by audioUri is added only when the row becomes selected.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id){   	
    	ImageView img = (ImageView) view.findViewById(R.id.audio_checkbox);
    	if (img == null){
    		return;
    	}
    	AudioInfo lAudioInfo = (AudioInfo) img.getTag();
    	lAudioInfo.Selected = !lAudioInfo.Selected;
		if (mAudioViewInteractionHub.onCheckItem(lAudioInfo, view)) {
			img.setImageDrawable(lAudioInfo.Selected ? mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected) : mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
			if (lAudioInfo.Selected) {
			SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
        	selectedCheckBox.checkboxImage = img;
        	((FileExplorerTabActivity)mContext).getsSelectedCheckBoxMap().put(lAudioInfo.audioUri, selectedCheckBox);
			}
		} else {
			lAudioInfo.Selected = !lAudioInfo.Selected;
		}
    	
    	// Uses the final Selected state, so the action bar title update matches the icon.
    	SelectedContent sContent = new SelectedContent();
    	sContent.contentType = SelectedContent.TYPE_MUSIC;
    	sContent.contentName = lAudioInfo.audioName;
    	sContent.contentSize = lAudioInfo.audioSize;
    	sContent.contentUri = lAudioInfo.audioUri.toString();
    	LogUtil.d(TAG, sContent.contentUri);
    	((FileExplorerTabActivity)mContext).updateActionbarTitle(lAudioInfo.Selected, lAudioInfo.audioUri, sContent);
    }


}
