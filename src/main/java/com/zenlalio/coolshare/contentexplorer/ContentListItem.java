/*
 * A LinearLayout row that fills its name, type and size text from a SelectedContent. It finds its
 * cancel icon and progress bar on first use and keeps them afterwards.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.Util;

public class ContentListItem extends LinearLayout {
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	
	/**
	 * Static and set by both constructors, so bind on any instance uses the context of the most
	 * recently built item.
	 */
	private static Context mContext;
	/**
	 * Indexed by contentType - 1, so types 1 to 6 select these six labels. A type of 7 or 0 falls
	 * outside the array.
	 */
	public static String[] content_type = new String[] {"联系人","应用","图片", "音乐", "视频", "文件"}; 
	
	public ContentListItem(Context context) {
		super(context);
		mContext = context;
	}
	
	public ContentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void setImageView() {
		if (mImageView == null) {
			mImageView = (ImageView) findViewById(R.id.content_cancel);
		}
	}
	
	/**
	 * The progress bar is found on the first call and cached. Later calls only set the value.
	 */
	public void setProgressBar(int progressValue) {
		if (mProgressBar == null) {
			mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		}
		mProgressBar.setProgress(progressValue);
	}
	
	public final void bind(SelectedContent content) {
		Util.setText(this, R.id.content_name, content.contentName);
		Util.setText(this,
				R.id.content_type,
				mContext.getString(R.string.content_type,
						content_type[content.contentType - 1]));
		Util.setText(this, R.id.content_size, Util.convertStorage(content.contentSize));
	}
	
	private OnClickListener checkClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
	
}
