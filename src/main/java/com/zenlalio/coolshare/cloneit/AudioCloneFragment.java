/*
 * Lists the audio entries passed under "AUDIO_LIST" in a ListView, turning each SelectedContent
 * into an AudioInfo with its name, size, parsed Uri and, from diffField, its artist. onCreateView
 * fills mAudioList, then hands that same list, the interaction hub built on this fragment and the
 * ListView to an AudioListAdapter. getAudioItem indexes the same list by position.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.audioexplorer.AudioListAdapter;
import com.zenlalio.coolshare.audioexplorer.AudioViewInteractionHub;
import com.zenlalio.coolshare.audioexplorer.IAudioInteractionListener;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;

import java.util.ArrayList;

public class AudioCloneFragment extends Fragment implements IAudioInteractionListener, FileExplorerTabActivity.IBackPressedListener{
    private static final String LOG_TAG = "AudioViewActivity";

    private Activity mActivity;



    /**
     * Owned by this fragment; refilled only in onCreateView and read back by getAudioItem.
     */
    private ArrayList < AudioInfo > mAudioList = new ArrayList < AudioInfo > ();
    private ArrayAdapter< AudioInfo > mAdapter;
    private AudioViewInteractionHub mAudioViewInteractionHub;
    private View mRootView;
    private ListView mAudioListView;
	private FrameLayout tabPageLayout = null;
    private LinearLayout getResourceLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing "AUDIO_LIST" entry gives null and leads to the empty view. getArguments must
        // be non-null for this line to run.
        ArrayList<SelectedContent> mAudioSelectedList = (ArrayList<SelectedContent>)getArguments().getSerializable("AUDIO_LIST");
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.audio_explorer_list, container, false);
        // Clears entries left from an earlier onCreateView, since the field lives as long as the
        // fragment rather than the view.
        mAudioList.clear();
        if (mAudioSelectedList != null) {
            for (SelectedContent mSelectedContent : mAudioSelectedList) {
                AudioInfo mAudioInfo = new AudioInfo();
                mAudioInfo.audioName = mSelectedContent.contentName;
                mAudioInfo.audioSize = mSelectedContent.contentSize;
                // Uri.parse does not validate the string, so a malformed contentUri still yields a
                // Uri object.
                mAudioInfo.audioUri = Uri.parse(mSelectedContent.contentUri);
                mAudioInfo.audioArtist = mSelectedContent.diffField;
                mAudioList.add(mAudioInfo);
            }
        } else {
            // mRootView is already inflated at this point, which showEmptyView relies on.
            showEmptyView(true);
        }
        // Registers the host activity under "AudioView", the key that sets it apart from "AppView"
        // and "ContactView" in the sibling fragments.
        ActivitiesManager.getInstance().registerActivity("AudioView", mActivity);
        mAudioViewInteractionHub = new AudioViewInteractionHub(this);
        tabPageLayout = (FrameLayout) mRootView.findViewById(R.id.audio_content_frame);
        getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
        tabPageLayout.setVisibility(View.VISIBLE);
        getResourceLayout.setVisibility(View.GONE);
        mAudioListView = (ListView) mRootView.findViewById(R.id.audio_path_list);
        mAdapter = new AudioListAdapter(mActivity, R.layout.audio_browse_item, mAudioList, mAudioViewInteractionHub, mAudioListView);
        mAudioListView.setAdapter(mAdapter);   
        return mRootView;
    }

    private void showEmptyView(boolean show) {
		View emptyView = mRootView.findViewById(R.id.audio_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
	@Override
	public AudioInfo getAudioItem(int pos) {
        // Out-of-range positions throw IndexOutOfBoundsException; with no selection the list is
        // empty.
        return mAudioList.get(pos);
	}

	@Override
	public View getViewById(int id) {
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

	@Override
	public boolean onRefreshAudioList() {
		return false;
	}

}
