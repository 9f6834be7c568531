/*
 * Callbacks the hub uses to reach the fragment: list refill, item lookup, context and view lookup.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.content.Context;
import android.view.View;

public interface IAudioInteractionListener {
	public boolean onRefreshAudioList();

	public AudioInfo getAudioItem(int pos);

	public Context getContext();

	public View getViewById(int id);
}
