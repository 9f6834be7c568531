/*
 * Mutable holder for one audio row; the adapter, row view and hub read and flip its Selected flag
 * in place.
 */
package com.zenlalio.coolshare.audioexplorer;

import android.graphics.Bitmap;
import android.net.Uri;

public class AudioInfo {
	public String audioName;
	public String audioArtist;
	public String audioId;
	public Uri audioUri;
	public long audioSize;
	public boolean Selected;
	public Bitmap audioImage;
}
