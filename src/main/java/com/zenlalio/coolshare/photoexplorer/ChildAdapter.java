/*
 * Binds one folder's PhotoInfo list to a grid. The constructor sizes cells to a third of the
 * screen, then at once hands the list and itself to the hosting activity through
 * PhotoChildListFragmentCallBack. getView fetches thumbnails from NativeImageLoader at the shared
 * mPoint size and falls back to a placeholder. In View mode it also wires a click that flips
 * PhotoInfo.Selected, asks PhotoViewInteractionHub to accept the change, and reports it to
 * FileExplorerTabActivity's selection map, title and counters. The activity must therefore both
 * implement the callback and be a FileExplorerTabActivity.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.List;

/**
 * Grid adapter over the photos of one folder, opened from GroupAdapter. A click on a cell toggles
 * that photo's selection (content type 3). While the grid flings (setFlagBusy(true)) only cached
 * thumbnails are shown.
 */
public class ChildAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<PhotoInfo> list;
    private GridView mPhotoGridView;
    private PhotoViewInteractionHub mPhotoViewInteractionHub;
    private LayoutInflater mInflater;
    /**
     * One size shared by every cell and the loader. Each measured cell overwrites it, so later
     * loads use the most recent measurement.
     */
    private Point mPoint;
    /**
     * While true, getView makes no loader call at all, so cells bound during a fling show the
     * placeholder. Thumbnails appear only when cells are bound again after setFlagBusy(false).
     */
    private boolean mBusy = false;

    public interface PhotoChildListFragmentCallBack {
        public void checkAllPhoto(List<PhotoInfo> mPhotoInfoList, ChildAdapter mAdapter);
    }

    public static class ViewHolder {
        public MyImageView mImageView;
        public ImageView mCheckBox;
        public ImageView mBorderPhotoFrame;
    }

    public ChildAdapter(Activity activity, List<PhotoInfo> list, GridView photoGridView,
                        PhotoViewInteractionHub photoViewInteractionHub) {
        mActivity = activity;
        this.list = list;
        mPhotoGridView = photoGridView;
        mPhotoViewInteractionHub = photoViewInteractionHub;
        mInflater = LayoutInflater.from(activity);
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // As in GroupAdapter: a third of the screen width, less 6dp.
        int itemw = metric.widthPixels / 3 - Utils.dip2px(activity, 6.0f);
        mPoint = new Point(itemw, itemw);
        ((PhotoChildListFragmentCallBack) activity).checkAllPhoto(list, this);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhotoInfo mPhotoInfo = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_browse_child_item, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (MyImageView) convertView.findViewById(R.id.photo_image);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.photo_checkbox);
            holder.mBorderPhotoFrame = (ImageView) convertView.findViewById(R.id.border_photo_frame);
            holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = mPhotoInfo.imageFolderPath;
        // The path tag lets the async callback find the cell still showing this photo. A recycled
        // cell now tagged with another path isn't found, so it isn't overwritten with the wrong
        // image.
        holder.mImageView.setTag(path);
        Bitmap bitmap = null;
        if (!mBusy) {
            // A non-null return is shown at once; a bitmap delivered later arrives through the
            // callback, which looks the cell up again by path.
            bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
                    new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView mImageView = (ImageView) mPhotoGridView.findViewWithTag(path);
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    }, false);
        }
        if (bitmap != null) {
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            // Without the placeholder, a recycled cell would keep the previous photo until its own
            // load finished.
            holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        final ImageView checkbox = holder.mCheckBox;
        final ImageView frame = holder.mBorderPhotoFrame;
        // In Pick mode the selection markers are hidden and no click listener is attached here.
        if (mPhotoViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
            checkbox.setVisibility(View.GONE);
            frame.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(mPhotoInfo.Selected ? View.VISIBLE : View.GONE);
            frame.setVisibility(mPhotoInfo.Selected ? View.VISIBLE : View.GONE);
            // The current item rides on the checkbox tag, so the click handler reads whichever
            // item the recycled row holds at click time.
            checkbox.setTag(mPhotoInfo);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoInfo item = (PhotoInfo) checkbox.getTag();
                    // Flip first so the hub sees the new state; flip back if it refuses.
                    item.Selected = !item.Selected;
                    if (!mPhotoViewInteractionHub.onCheckItem(item, v)) {
                        item.Selected = !item.Selected;
                        return;
                    }
                    checkbox.setVisibility(item.Selected ? View.VISIBLE : View.GONE);
                    frame.setVisibility(item.Selected ? View.VISIBLE : View.GONE);
                    // The SelectedContent describes the photo to the activity's selection list,
                    // with the Uri passed as a string.
                    SelectedContent sContent = new SelectedContent();
                    sContent.contentType = SelectedContent.TYPE_PICTURES;
                    sContent.contentName = item.photoName;
                    sContent.contentSize = item.photoSize;
                    sContent.contentUri = item.photoUri.toString();
                    FileExplorerTabActivity activity = (FileExplorerTabActivity) mActivity;
                    // Only a newly checked photo is added to the map, keyed by its Uri together
                    // with the two views that show its state; an uncheck adds nothing here.
                    if (item.Selected) {
                        SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
                        selectedCheckBox.checkboxImage = checkbox;
                        selectedCheckBox.selectedBgImage = frame;
                        activity.getsSelectedCheckBoxMap().put(item.photoUri, selectedCheckBox);
                    }
                    // The title update gets the new state, the Uri and the content description
                    // first; the per-type counter is updated after it.
                    activity.updateActionbarTitle(item.Selected, item.photoUri, sContent);
                    activity.calcuCheckedItem(SelectedContent.TYPE_PICTURES, item.Selected);
                }
            });
            // Keeps the row's selected state in line with the item on every bind, since recycled
            // rows carry the previous item's state.
            convertView.setSelected(mPhotoInfo.Selected);
        }
        return convertView;
    }
}
