/*
 * Shows the current selection as selected_content_item rows, each with name, size, an icon and a
 * remove control. The icon comes from a drawable, or from NativeImageLoader, whose callback finds
 * the target ImageView through the ListView by the tag that getView gave it. Removing a row
 * updates the host FileExplorerTabActivity and resets the item's checkbox through
 * clearSelectedCheckbox. It then drops the item from the shared list, redraws, and broadcasts the
 * new count and total size.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileIconHelper;
import com.zenlalio.coolshare.fileexplorer.FileInfo;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.photoexplorer.PhotoInfo;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.List;
import java.util.Map;

public class SelectedContentListAdapter extends ArrayAdapter<SelectedContent> {
	private static final String TAG = "SelectedContentListAdapter";
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<SelectedContent> contentList;
	private ListView mListView;
	/**
	 * Target thumbnail size, 48dp square converted to pixels, passed to every loader call.
	 */
	private Point mPoint;
	
	
	public SelectedContentListAdapter(Activity activity, int resource,
			List<SelectedContent> objects, ListView listview) {
		super(activity, resource, objects);
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		contentList = objects;
		mListView = listview;
		int itemWidth = Utils.dip2px(mActivity, 48);
		mPoint = new Point(itemWidth, itemWidth);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
			
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.selected_content_item, parent, false);
		}
		
		SelectedContent lSelectedContent = contentList.get(position);
		
		Util.setText(view, R.id.content_name, lSelectedContent.contentName);
		Util.setText(view, R.id.content_size, Util.convertStorage(lSelectedContent.contentSize));
	    ImageView lImageView = (ImageView) view.findViewById(R.id.content_image);
	    
	    // Everything after the first '/'. For "a/sdcard/x.jpg" this gives "sdcard/x.jpg"; with no
	    // '/', indexOf returns -1 and the whole string is kept.
	    String filePath = lSelectedContent.contentUri.substring(lSelectedContent.contentUri.indexOf('/') + 1);
	    // The tag lets a later load callback find this ImageView. After the row is rebound to
	    // another item, the old path matches nothing and the callback sets no bitmap.
	    lImageView.setTag(filePath);
	    
	    Bitmap bitmap = null;
    	// A non-null bitmap returned here is shown at once. On null, a type placeholder is set
    	// below, and a loader callback may replace it later.
    	switch (lSelectedContent.contentType) {
		case SelectedContent.TYPE_CONTACTS:
			bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.head_image_receiver));
			break;
		case SelectedContent.TYPE_APPLICATIONS:
			bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mActivity, filePath, mPoint, 
					new NativeImageLoader.NativeImageCallBack() {
						
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
							LogUtil.d(TAG, "bitmap != null, mImageView != null" + (bitmap != null) + "," + (mImageView != null));
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			break;
		case SelectedContent.TYPE_PICTURES:
			bitmap = NativeImageLoader.getInstance().loadNativeImage(filePath, mPoint, 
					new NativeImageLoader.NativeImageCallBack() {
						
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					}, false);
			break;
		case SelectedContent.TYPE_MUSIC:
			bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.file_icon_music));
			break;
		case SelectedContent.TYPE_VIDEOS:
			// A '.' after the first character is taken as a file path and loaded by path.
			// Otherwise the last path segment is passed to the content-resolver overload as an id,
			// so "a/b/c" gives "c".
			if (filePath.indexOf('.') > 0) {
				bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(filePath, mPoint, 
						new NativeImageLoader.NativeImageCallBack() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
								if (bitmap != null && mImageView != null) {
									mImageView.setImageBitmap(bitmap);
								}
							}
						});
			} else {
				final String origId = filePath.substring(filePath.lastIndexOf("/") + 1);
				bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(mActivity.getContentResolver(), origId, mPoint, 
						new NativeImageLoader.NativeImageCallBack() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								// Looks up by filePath, the tag this row was given, instead of the
								// callback's path argument.
								ImageView mImageView = (ImageView) mListView.findViewWithTag(filePath);
								if (bitmap != null && mImageView != null) {
									mImageView.setImageBitmap(bitmap);
								}
							}
						});
			}
			break;
		case SelectedContent.TYPE_DOCUMENTS:
			bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mActivity, lSelectedContent.contentUri, mPoint, 
					new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			break;
		case SelectedContent.TYPE_FOLDER:
			bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.folder));
			break;
		default:
			break;
		}
    	
	    if (bitmap != null) {
	    	lImageView.setImageBitmap(bitmap);
	    } else {
	    	// Only reached when no bitmap was produced. Apps, pictures and videos get fixed icons;
	    	// other types are picked by extension.
	    	switch (lSelectedContent.contentType) {
			case SelectedContent.TYPE_APPLICATIONS:
				lImageView.setImageResource(R.drawable.file_icon_apk);
				break;
			case SelectedContent.TYPE_PICTURES:
				lImageView.setImageResource(R.drawable.file_icon_picture);
				break;
			case SelectedContent.TYPE_VIDEOS:
				lImageView.setImageResource(R.drawable.file_icon_video);
				break;
			default:
				// The extension is the text after the last '.', so "report.pdf" gives "pdf". A
				// name without '.' gives the whole name, because lastIndexOf returns -1.
				String ext = lSelectedContent.contentName.substring(lSelectedContent.contentName.lastIndexOf('.') + 1);
				lImageView.setImageResource(FileIconHelper.getFileIcon(ext));
				break;
			}
	    }
	    
	    final ImageView removeImageView = (ImageView) view.findViewById(R.id.content_remove);
	    // The position is stored on each bind, so a recycled remove icon always carries the row's
	    // current position.
	    removeImageView.setTag(position);
	    removeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int itemPosition = (Integer)removeImageView.getTag();
				SelectedContent lSelectedContent = contentList.get(itemPosition);
				
				// The hosting activity must be a FileExplorerTabActivity, or this cast throws.
				FileExplorerTabActivity lFileExplorerTabActivity = (FileExplorerTabActivity)mActivity;
				Map<Uri, SelectedCheckBox> sSelectedCheckBoxMap = lFileExplorerTabActivity.getsSelectedCheckBoxMap();
				// The checkbox map is keyed by Uri, so the string URI is parsed before the lookup.
				SelectedCheckBox lSelectedCheckBox = sSelectedCheckBoxMap.get(Uri.parse(lSelectedContent.contentUri));
				lFileExplorerTabActivity.updateActionbarTitle(false, Uri.parse(lSelectedContent.contentUri), lSelectedContent);
				
				if (lSelectedCheckBox != null) {
					// clearSelectedCheckbox reads contentType from this field, so it must be set
					// before the call.
					lSelectedCheckBox.selectedContent = lSelectedContent;
					clearSelectedCheckbox(lSelectedCheckBox);
				}
				
				// Removes by index, not by object.
				contentList.remove(itemPosition);
				
				// Sums the remaining sizes. For items of 100, 200 and 300, removing the 200 one
				// gives 400.
				long total = 0;
				for (SelectedContent content : contentList) {
					total += content.contentSize;
				}
				
			    notifyDataSetChanged();
			    
			    // Count and total are sent as strings under the two extras named here.
			    Intent lIntent = new Intent("net.micode.fileexplorer.UPDATE_ALERT_DIALOG_TILE");
			    lIntent.putExtra("SELECTED_FILE_COUNT", String.valueOf(contentList.size()));
			    lIntent.putExtra("SELECTED_FILE_SIZE", String.valueOf(total));
			    mActivity.sendBroadcast(lIntent);
			}
		});

		return view;
	}
	
	/**
	 * Undoes the selection of one item on its source screen. It flips the Selected flag of the
	 * info object held in the checkbox image's tag and writes it back.
	 */
	private void clearSelectedCheckbox(SelectedCheckBox selectedCheckBox) {
		ImageView lCheckboxImage = selectedCheckBox.checkboxImage;
		ImageView lImageView = selectedCheckBox.selectedBgImage;
		
		// Without a background image, only the checkbox drawable is switched to its unselected
		// state.
		if (lImageView == null) {
			lCheckboxImage.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
		}
		
		int type = selectedCheckBox.selectedContent.contentType;
		Object object = selectedCheckBox.checkboxImage.getTag();
		// A FileInfo tag is handled first, whatever the content type. Otherwise the tag is cast by
		// contentType, with FileInfo again as the default.
		if (object instanceof FileInfo) {
			FileInfo lFileInfo = (FileInfo)object;
			lFileInfo.Selected = !lFileInfo.Selected;
			lCheckboxImage.setTag(lFileInfo);
		} else {
			switch (type) {
			case SelectedContent.TYPE_CONTACTS:
				ContactInfo lContactInfo = (ContactInfo)selectedCheckBox.checkboxImage.getTag();
				lContactInfo.Selected = !lContactInfo.Selected;
				lCheckboxImage.setTag(lContactInfo);
				break;
			case SelectedContent.TYPE_APPLICATIONS:
				AppInfo lAppInfo = (AppInfo)object;
				lAppInfo.Selected = !lAppInfo.Selected;
				lCheckboxImage.setTag(lAppInfo);
				// Applications and pictures hide both images instead of swapping a drawable, so
				// this path needs a non-null selectedBgImage.
				lCheckboxImage.setVisibility(View.GONE);
				lImageView.setVisibility(View.GONE);
				break;
			case SelectedContent.TYPE_PICTURES:
				PhotoInfo lPhotoInfo = (PhotoInfo)selectedCheckBox.checkboxImage.getTag();
				lPhotoInfo.Selected = !lPhotoInfo.Selected;
				lCheckboxImage.setTag(lPhotoInfo);
				lCheckboxImage.setVisibility(View.GONE);
				lImageView.setVisibility(View.GONE);
				break;
			case SelectedContent.TYPE_MUSIC:
				AudioInfo lAudioInfo = (AudioInfo)selectedCheckBox.checkboxImage.getTag();
				lAudioInfo.Selected = !lAudioInfo.Selected;
				lCheckboxImage.setTag(lAudioInfo);
				break;
			case SelectedContent.TYPE_VIDEOS:
				VideoInfo lVideoInfo = (VideoInfo)selectedCheckBox.checkboxImage.getTag();
				lVideoInfo.Selected = !lVideoInfo.Selected;
				lCheckboxImage.setTag(lVideoInfo);
				break;
			default:
				FileInfo lFileInfoOther = (FileInfo)selectedCheckBox.checkboxImage.getTag();
				lFileInfoOther.Selected = !lFileInfoOther.Selected;
				lCheckboxImage.setTag(lFileInfoOther);
				break;
			}
		}
	}

}
