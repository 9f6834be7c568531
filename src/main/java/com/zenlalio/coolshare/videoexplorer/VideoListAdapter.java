/*
 * Binds VideoInfo rows to list items showing the name, formatted duration, size, thumbnail and a
 * selection checkbox. Thumbnails load asynchronously. Each image view is tagged with the video id
 * string, and callbacks look the view up by that tag, so a recycled row that now shows another
 * video is left alone. Tapping a row flips the item's Selected flag, records it in the hub and
 * reports it to the host FileExplorerTabActivity, which must also implement
 * VideoListFragmentCallBack.
 */
package com.zenlalio.coolshare.videoexplorer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.cloneit.LoadImageRequestThread;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.historyrecord.ImageLoader;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;

import java.util.List;

public class VideoListAdapter extends ArrayAdapter<VideoInfo> {

	private LayoutInflater mInflater;
	private Context mContext;
	private VideoViewInteractionHub mVideoViewInteractionHub;
	private List<VideoInfo> lVideoInfos;
	private ListView mVideoListView;
	private static final int MINI_KIND = 1;
	private Point mPoint = new Point(0, 0); // 用来封装ROI图像大小
	/**
	 * whether main activity load bitmaps
	 */
	private boolean mBusy = false;
	private ContentResolver resolver;
	private ImageLoader mImageLoader;
	private String moduleCategory;
	private boolean bReceiverIsGroupOwner;
	private VideoListFragmentCallBack mVideoListFragmentCallBack;

	public VideoListAdapter(Context cxt, int id, List<VideoInfo> list, VideoViewInteractionHub videoViewInteractionHub, ListView videoListView, String moduleCategory, boolean bReceiverIsGroupOwner) {
		super(cxt, id, list);
		mInflater = LayoutInflater.from(cxt);
		// This is the caller's list itself, also handed to ArrayAdapter, so later changes the
		// caller makes to it show up here.
		lVideoInfos = list;
		mContext = cxt;
		mVideoViewInteractionHub = videoViewInteractionHub;
		mVideoListView = videoListView;
		this.moduleCategory = moduleCategory;
		this.bReceiverIsGroupOwner = bReceiverIsGroupOwner;
		resolver = mContext.getContentResolver();
		mImageLoader = new ImageLoader(mContext,resolver);
		// The cast throws ClassCastException if the context does not implement the callback;
		// checkAllVideo is called once here with the list and this adapter.
		mVideoListFragmentCallBack = (VideoListFragmentCallBack) mContext;
		mVideoListFragmentCallBack.checkAllVideo(lVideoInfos, this);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public VideoInfo getItem(int position) {
		return lVideoInfos.get(position);
	}

	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoInfo mVideoInfo = getItem(position);
		View view = null;
		ViewHolder viewHolder = null;
		if (convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
			// A recycled row first goes back to the placeholder, so the previous video's thumbnail
			// is not shown while this one loads.
			viewHolder.ivVideoImage.setImageResource(R.drawable.file_icon_video);
		} else {
			view = mInflater.inflate(R.layout.video_browse_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tvVideoName = (TextView) view.findViewById(R.id.video_name);
			viewHolder.tvVideoDuration = (TextView) view.findViewById(R.id.video_duration);
			viewHolder.tvVideoSize = (TextView) view.findViewById(R.id.video_size);
			viewHolder.ivVideoImage = (ImageView) view.findViewById(R.id.video_image);
			viewHolder.ivVideoCheckbox = (ImageView) view.findViewById(R.id.video_checkbox);
			view.setTag(viewHolder);
		}

		viewHolder.tvVideoName.setText(mVideoInfo.videoName);
		viewHolder.tvVideoDuration.setText(Util.convertDuration(mVideoInfo.videoDuration));
		viewHolder.tvVideoSize.setText(Util.convertStorage(mVideoInfo.videoSize));
		// Load callbacks find this view with findViewWithTag, so the path they receive must equal
		// this id string.
		viewHolder.ivVideoImage.setTag(String.valueOf(mVideoInfo.videoId));

		Bitmap bitmap = null;
		if ("one_to_one_share".equalsIgnoreCase(moduleCategory)) {			
			bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(resolver, String.valueOf(mVideoInfo.videoId), mPoint, new NativeImageLoader.NativeImageCallBack() {

				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					// This is null when the row has scrolled away or now shows another video; the
					// bitmap is then dropped for the view but not stored on the item.
					ImageView mImageView = (ImageView) mVideoListView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
						// position is the final parameter captured at bind time, so the bitmap is
						// stored on the item bound then.
						getItem(position).videoImage = bitmap;
					}
				}
			});
		} else if ("Cloneit".equalsIgnoreCase(moduleCategory)) {
			// A new thread is started on every bind in this mode, and no bitmap comes back
			// synchronously, so the placeholder shows until the callback runs.
			new Thread(new LoadImageRequestThread(String.valueOf(mVideoInfo.videoId), SelectedContent.TYPE_VIDEOS, bReceiverIsGroupOwner, new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) mVideoListView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
						getItem(position).videoImage = bitmap;
					}
				}
			})).start();
		}
		// Reaching here with null, on a cache miss or in "Cloneit" mode, keeps the placeholder.
		if (bitmap != null) {
			viewHolder.ivVideoImage.setImageBitmap(bitmap);
		} else {
			viewHolder.ivVideoImage.setImageResource(R.drawable.file_icon_video);
		}

		final ImageView checkbox = viewHolder.ivVideoCheckbox;

		// Pick mode hides the checkbox and also skips installing the item click listener.
		if (mVideoViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
			checkbox.setVisibility(View.GONE);
		} else {
			if (mVideoInfo.Selected) {
				checkbox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected));
			} else {
				checkbox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
			}
			// onListItemClick reads the VideoInfo back from this tag.
			checkbox.setTag(mVideoInfo);
			// The ListView's single listener is replaced on every bind; each replacement behaves
			// the same way.
			mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onListItemClick(parent, view, position, id);
				}

			});
			view.setSelected(mVideoInfo.Selected);
		}

		return view;

	}

	private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ImageView img = (ImageView) view.findViewById(R.id.video_checkbox);
		if (img != null) {
			VideoInfo tag = (VideoInfo) img.getTag();
			// The flag is flipped before asking the hub; if the hub refuses, the else branch flips
			// it back.
			tag.Selected = !tag.Selected;
			if (mVideoViewInteractionHub.onCheckItem(tag, view)) {
				img.setImageDrawable(tag.Selected ? mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_selected) : mContext.getResources().getDrawable(
						R.drawable.friends_sends_pictures_select_icon_unselected));
				// 添加内容到映射表
				if (tag.Selected) {
					// The checkbox goes into the activity's map only on select; deselecting does
					// not remove its entry here.
					SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
					selectedCheckBox.checkboxImage = img;
					((FileExplorerTabActivity) mContext).getsSelectedCheckBoxMap().put(tag.videoUri, selectedCheckBox);
				}
			} else {
				tag.Selected = tag.Selected ? false : true;
			}

			// This is built for both select and deselect, and the activity receives the new
			// Selected state together with it.
			SelectedContent sContent = new SelectedContent();
			sContent.contentType = SelectedContent.TYPE_VIDEOS;
			sContent.contentName = tag.videoName;
			sContent.contentSize = tag.videoSize;
			sContent.contentUri = tag.videoUri.toString();
			((FileExplorerTabActivity) mContext).updateActionbarTitle(tag.Selected, tag.videoUri, sContent);
			((FileExplorerTabActivity) mContext).calcuCheckedItem(SelectedContent.TYPE_VIDEOS, tag.Selected);
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvVideoName;
		public TextView tvVideoDuration;
		public TextView tvVideoSize;
		public ImageView ivVideoImage;
		public ImageView ivVideoCheckbox;

	}

	/**
	 * Implemented by the adapter's context and called from the constructor.
	 */
	public interface VideoListFragmentCallBack {
		public void checkAllVideo(List<VideoInfo> list, VideoListAdapter videoListAdapter);
	}

}
