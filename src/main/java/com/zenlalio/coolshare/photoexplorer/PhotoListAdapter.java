/*
 * Binds a list of PhotoInfo entries to grid cells and reuses recycled cells through a cached
 * ViewHolder. Each cell shows the entry's bitmap. Folder entries also show the folder's last path
 * segment and its photo count. Outside Pick mode, a checkbox follows the entry's Selected flag.
 * The mode is read from the PhotoViewInteractionHub on every bind, so the hub decides how the
 * cells look.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.historyrecord.ImageLoader;

import java.util.List;

public class PhotoListAdapter extends ArrayAdapter<PhotoInfo> {
	private LayoutInflater mInflater;
	/**
	 * This is the same list handed to ArrayAdapter, and getItem indexes it directly instead of
	 * going through the superclass.
	 */
	private List<PhotoInfo> lPhotoInfos;
	private boolean mBusy = false;
	private PhotoViewInteractionHub mPhotoViewInteractionHub;
	private GridView mPhotoGridView;
	private Activity mActivity;
	private ImageLoader mImageLoader;

	public PhotoListAdapter(Activity activity, int resource,
			List<PhotoInfo> data,
			PhotoViewInteractionHub photoViewInteractionHub,
			GridView photoGridView) {
		super(activity, resource, data);
		mInflater = LayoutInflater.from(activity);
		lPhotoInfos = data;
		mPhotoViewInteractionHub = photoViewInteractionHub;
		mPhotoGridView = photoGridView;
		mActivity = activity;
		mImageLoader = new ImageLoader(activity);

	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	@Override
	public PhotoInfo getItem(int position) {
		return lPhotoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PhotoInfo mPhotoInfo = getItem(position);
		ViewHolder holder;
		View v = convertView;
		// A recycled cell already carries its ViewHolder as its tag. That holds only if every
		// convertView was inflated by the else branch below.
		if (convertView != null) {

			holder = (ViewHolder) v.getTag();
		} else {

			v = mInflater.inflate(R.layout.photo_browse_child_item, parent,
					false);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) v.findViewById(R.id.photo_image);
			holder.ivPhotoCheckbox = (ImageView) v
					.findViewById(R.id.photo_checkbox);
			holder.imageFolderLayout = (RelativeLayout) v
					.findViewById(R.id.image_folder_info);
			holder.tvImageFolderName = (TextView) v
					.findViewById(R.id.image_folder_name);
			holder.tvImageCount = (TextView) v.findViewById(R.id.image_count);
			v.setTag(holder);

		}

		final ImageView icon = holder.ivPhoto;
		// The bitmap is set on every bind, because a recycled cell still shows the image of the
		// entry it held before.
		icon.setImageBitmap(mPhotoInfo.photoImage);

		// 是图片文件夹显示文件夹相关信息
		if (mPhotoInfo.isDir) {
			holder.imageFolderLayout.setVisibility(View.VISIBLE);
			// Takes the text after the last '/', so "/sdcard/DCIM/Camera" gives "Camera". A path
			// with no '/' gives lastIndexOf -1, and the whole path is used.
			String imageFolderName = mPhotoInfo.imageFolderPath
					.substring(mPhotoInfo.imageFolderPath.lastIndexOf('/') + 1);
			holder.tvImageFolderName.setText(imageFolderName);
			// Shows the count in parentheses, so 12 photos appear as "(12)".
			holder.tvImageCount.setText("("+mPhotoInfo.photoCount+")");
		} else {
			// Plain photos must hide this layout explicitly, because a recycled cell may have been
			// showing a folder entry.
			holder.imageFolderLayout.setVisibility(View.GONE);
		}

		final ImageView checkbox = holder.ivPhotoCheckbox;
		// In Pick mode the checkbox is hidden, and neither the checkbox tag nor the cell's
		// selected state is updated.
		if (mPhotoViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
			checkbox.setVisibility(View.GONE);
		} else {
			if (!mPhotoInfo.Selected) {
				checkbox.setVisibility(View.GONE);
			} else {
				checkbox.setVisibility(View.VISIBLE);
			}
			// The tag lets a handler on the checkbox find the PhotoInfo that this cell currently
			// shows.
			checkbox.setTag(mPhotoInfo);
			v.setSelected(mPhotoInfo.Selected);
		}

		return v;
	}

	/**
	 * Caches the cell's child views, so findViewById runs once per inflated cell rather than on
	 * every bind.
	 */
	static class ViewHolder {
		public ImageView ivPhoto;
		public ImageView ivPhotoCheckbox;
		public RelativeLayout imageFolderLayout; // 图片文件夹布局
		public TextView tvImageFolderName;
		public TextView tvImageCount;
	}

}
