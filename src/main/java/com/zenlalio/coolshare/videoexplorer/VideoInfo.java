/*
 * Holds one video's loaded fields, plus its selection flag and its thumbnail once fetched.
 */
package com.zenlalio.coolshare.videoexplorer;

import android.graphics.Bitmap;
import android.net.Uri;

public class VideoInfo {
	public boolean Selected;
	public long videoId;
	public String videoName;
	public long videoDuration;
	public long videoSize;
	public Uri videoUri;
	public Bitmap videoImage;

}
