/*
 * Grid adapter that shows one cell per photo folder, with a cover thumbnail, a name and a photo
 * count, and lets the user select whole folders or open one. Folder summaries come from list, and
 * each folder's photos are looked up in mGroupInfoMap by folder name. Thumbnails load through
 * NativeImageLoader and are matched back to their cells by the path stored as the image view's
 * tag. A long press enters batch mode. After that, taps toggle a folder's selection, which is kept
 * on the folder's first photo and reported to the host activity. Outside batch mode, a tap swaps
 * the grid's adapter for a ChildAdapter over that folder.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private GridView mPhotoGridView;
    private PhotoViewInteractionHub mPhotoViewInteractionHub;
    /**
     * Set by a long press or by setmIsBatchOperateState; while true, tapping a folder toggles its
     * selection instead of opening it.
     */
    private boolean mIsBatchOperateState = false;
    /**
     * Target thumbnail size passed to every image load; there is one shared instance, so the last
     * measured cell size applies to all later loads.
     */
    private Point mPoint;
    private Activity mActivity;
    private PhotoGroupListFragmentCallBack mPhotoGroupListFragmentCallBack;
    /**
     * Latest selection state per folder position, written just before the updateActionbarTitle
     * calls that read it.
     */
    private HashMap<Integer, Boolean> mPhotoFolderSelectedMap = new HashMap<Integer, Boolean>();
    /**
     * Keyed by the same folderName values found in the entries of list.
     */
    private HashMap<String, List<PhotoInfo>> mGroupInfoMap = new HashMap<String, List<PhotoInfo>>();
    private ArrayList<SoftReference<Bitmap>> mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();
    /**
     * One summary entry per folder, in display order; adapter positions index into it.
     */
    private List<PhotoInfo> list;

    public static class ViewHolder {
        public MyImageView mImageView;
        public TextView mTextViewTitle;
        public TextView mTextViewCounts;
        public RelativeLayout imageFolderLayout;
        public MyImageView mBorderPhotoFolderFrame;
        public ImageView mCheckBox;
        public SquareLayout mCheckBoxArea;
    }

    /**
     * The activity passed to the constructor must implement this, because the constructor casts to
     * it and calls checkAllPhotoFolder once with the groups and this adapter.
     */
    public interface PhotoGroupListFragmentCallBack {
        public void checkAllPhotoFolder(HashMap<String, List<PhotoInfo>> parent, GroupAdapter adapter);
    }

    protected LayoutInflater mInflater;

    public GroupAdapter(Activity activity, List<PhotoInfo> list, HashMap<String, List<PhotoInfo>> mGroups,
                        GridView photoGridView, PhotoViewInteractionHub photoViewInteractionHub) {
        mActivity = activity;
        this.list = list;
        this.mGroupInfoMap = mGroups;
        mPhotoGridView = photoGridView;
        mPhotoViewInteractionHub = photoViewInteractionHub;
        mInflater = LayoutInflater.from(activity);
        // The starting cell size is a third of the screen width less 6dp, used for both width and
        // height; a 1080-pixel-wide screen gives 360 pixels before the 6dp is taken off.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int itemw = (width / 3) ;
        itemw -= Utils.dip2px(activity, 6.0f);
        mPoint = new Point(itemw, itemw);
        // Throws ClassCastException if the activity does not implement
        // PhotoGroupListFragmentCallBack.
        mPhotoGroupListFragmentCallBack = (PhotoGroupListFragmentCallBack)activity;
        mPhotoGroupListFragmentCallBack.checkAllPhotoFolder(mGroups,this);
    }

    public void setmIsBatchOperateState(boolean mIsBatchOperateState) {
        this.mIsBatchOperateState = mIsBatchOperateState;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row's summary supplies the folder name, and that name selects the folder's full
        // photo list.
        PhotoInfo mPhotoInfo = (PhotoInfo) this.getItem(position);
        final List<PhotoInfo> mPhotoInfoList = mGroupInfoMap.get(mPhotoInfo.folderName);
        final ViewHolder holder;
        String path = mPhotoInfo.topImagePath;
        // A new cell inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag; a recycled cell reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.photo_browse_group_item, null);

            holder.mImageView = (MyImageView) convertView.findViewById(R.id.photo_image);
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.image_folder_name);
            holder.mTextViewCounts = (TextView) convertView.findViewById(R.id.image_count);
            holder.imageFolderLayout = (RelativeLayout) convertView.findViewById(R.id.image_folder_info);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.photo_folder_checkbox);
            holder.mCheckBoxArea = (SquareLayout) convertView.findViewById(R.id.photo_folder_checkbox_area);
            holder.mBorderPhotoFolderFrame = (MyImageView) convertView.findViewById(R.id.border_photo_folder_frame);

            // Each measure of a new cell's image overwrites the shared mPoint, so later loads ask
            // for the size actually drawn rather than the screen-based estimate.
            holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);

                }
            });
            convertView.setTag(holder);

        } else {
            // A recycled cell may still show another folder's cover, so its image goes back to the
            // placeholder before the new load.
            holder = (ViewHolder) convertView.getTag();
            // set default image ...
            holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        // The fragment groups camera photos under the key *camera, which is replaced here by the
        // localized camera label; other names show as stored.
        holder.mTextViewTitle.setText(mPhotoInfo.folderName.equalsIgnoreCase("*camera") ?
                mActivity.getString(R.string.camera) : mPhotoInfo.folderName);
        holder.mTextViewCounts.setText(Integer.toString(mPhotoInfo.imageCounts));
        // The path tag lets the async callback find this cell with findViewWithTag; if the cell
        // has since been rebound to another path, no view carries the old tag and the late bitmap
        // is dropped.
        holder.mImageView.setTag(path);

        // A non-null return is drawn at once; with null, the placeholder stays until the callback
        // delivers the bitmap.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mPhotoGridView
                                .findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }

                    }
                },false);

        if (bitmap != null) {
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        //CheckBox
        final ImageView checkbox = holder.mCheckBox;

        // In Pick mode the checkbox is hidden and this branch attaches no selection or open
        // listeners.
        if (mPhotoViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
            checkbox.setVisibility(View.GONE);
        } else {
            // A folder's selection lives in the Selected flag of its first photo; the checkbox and
            // the border frame mirror that flag.
            if (mPhotoInfoList.get(0).Selected) {
                checkbox.setVisibility(View.VISIBLE);
                holder.mBorderPhotoFolderFrame.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
                holder.mBorderPhotoFolderFrame.setVisibility(View.GONE);
            }
            // The listeners read the folder list back from this tag, so they act on whichever
            // folder the holder is bound to at that moment.
            checkbox.setTag(mPhotoInfoList);

            // A long press always enters batch mode and toggles this folder, whatever mode was
            // active before.
            holder.mCheckBoxArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    mIsBatchOperateState = true;
                    ImageView img = (ImageView) v.findViewById(R.id.photo_folder_checkbox);
                    List<PhotoInfo> folderPhotos = (List<PhotoInfo>) holder.mCheckBox.getTag();

                    // 按钮操作处理：点击后 ，操作项的状态发生变化。
                    folderPhotos.get(0).Selected = !folderPhotos.get(0).Selected;
                    // 状态是否可用进行判断
                    if (!mPhotoViewInteractionHub.onCheckItem(folderPhotos.get(0), v)) {
                        // The flag is flipped before asking the hub. If the hub refuses, it is
                        // flipped back so the model matches the unchanged view, and nothing is
                        // reported or counted.
                        folderPhotos.get(0).Selected = !folderPhotos.get(0).Selected;
                        return true;
                    } else {
                        if (folderPhotos.get(0).Selected) {
                            img.setVisibility(View.VISIBLE);
                            holder.mBorderPhotoFolderFrame.setVisibility(View.VISIBLE);
                        } else {
                            img.setVisibility(View.GONE);
                            holder.mBorderPhotoFolderFrame.setVisibility(View.GONE);
                        }
                    }
                    // The map entry is written before the loop, so every photo in the folder is
                    // reported with the new state. Each photo becomes one SelectedContent passed
                    // to updateActionbarTitle, and calcuCheckedItem is then called once for the
                    // folder as a whole.
                    mPhotoFolderSelectedMap.put(position, folderPhotos.get(0).Selected);
                    for (PhotoInfo item : folderPhotos) {
                        SelectedContent sContent = new SelectedContent();
                        sContent.contentType = SelectedContent.TYPE_PICTURES;
                        sContent.contentName = item.photoName;
                        sContent.contentSize = item.photoSize;
                        sContent.contentUri = item.photoUri.toString();
                        ((FileExplorerTabActivity)mActivity).updateActionbarTitle(
                                mPhotoFolderSelectedMap.containsKey(position) ?
                                mPhotoFolderSelectedMap.get(position) : false,
                                item.photoUri, sContent);
                    }
                    ((FileExplorerTabActivity) mActivity).calcuCheckedItem(SelectedContent.TYPE_PICTURES,
                            folderPhotos.get(0).Selected);
                    return true;
                }
            });

            // With batch mode on, a tap toggles selection just as a long press does; otherwise it
            // opens the folder.
            holder.mCheckBoxArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIsBatchOperateState) {
                        ImageView img = (ImageView) v.findViewById(R.id.photo_folder_checkbox);
                        List<PhotoInfo> folderPhotos = (List<PhotoInfo>) holder.mCheckBox.getTag();

                        // 按钮操作处理：点击后 ，操作项的状态发生变化。
                        folderPhotos.get(0).Selected = !folderPhotos.get(0).Selected;
                        // 状态是否可用进行判断
                        if (!mPhotoViewInteractionHub.onCheckItem(folderPhotos.get(0), v)) {
                            // The hub refused the toggle, so the flag is restored and the view and
                            // counters are left unchanged.
                            folderPhotos.get(0).Selected = !folderPhotos.get(0).Selected;
                            return;
                        } else {
                            if (folderPhotos.get(0).Selected) {
                                img.setVisibility(View.VISIBLE);
                                holder.mBorderPhotoFolderFrame.setVisibility(View.VISIBLE);
                            } else {
                                img.setVisibility(View.GONE);
                                holder.mBorderPhotoFolderFrame.setVisibility(View.GONE);
                            }
                        }
                        mPhotoFolderSelectedMap.put(position, folderPhotos.get(0).Selected);
                        for (PhotoInfo item : folderPhotos) {
                            SelectedContent sContent = new SelectedContent();
                            sContent.contentType = SelectedContent.TYPE_PICTURES;
                            sContent.contentName = item.photoName;
                            sContent.contentSize = item.photoSize;
                            sContent.contentUri = item.photoUri.toString();
                            ((FileExplorerTabActivity)mActivity).updateActionbarTitle(
                                    mPhotoFolderSelectedMap.containsKey(position) ?
                                    mPhotoFolderSelectedMap.get(position) : false,
                                    item.photoUri, sContent);
                        }
                        ((FileExplorerTabActivity) mActivity).calcuCheckedItem(SelectedContent.TYPE_PICTURES,
                                folderPhotos.get(0).Selected);
                        return;
                    }

                    // Opening a folder sets the host's total to this folder's photo count, tells
                    // the hub the folder grid is no longer shown, and switches the same grid to a
                    // ChildAdapter over the folder's photos.
                    final List<PhotoInfo> childList = mGroupInfoMap.get(list.get(position).folderName);
                    // 当前文件夹下的子文件总数
                    ((FileExplorerTabActivity) mActivity).calcuTotalItemItem(SelectedContent.TYPE_PICTURES,
                            childList.size());
                    mPhotoViewInteractionHub.setImageFolderView(false);
                    final ChildAdapter mChildAdapter = new ChildAdapter(mActivity, childList, mPhotoGridView,
                            mPhotoViewInteractionHub);

                    mPhotoGridView.setAdapter(mChildAdapter);

                    // The grid keeps this listener after the swap. A fling marks the child adapter
                    // busy, idle or touch scrolling clears that flag, and each state change
                    // redraws through notifyDataSetChanged.
                    mPhotoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            switch (scrollState) {
                                // 表示屏幕已停止：停止状态
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    mChildAdapter.setFlagBusy(false);
                                    break;
                                // 表示用户正在触摸滚动
                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                    mChildAdapter.setFlagBusy(false);
                                    break;
                                // 表示用户正在用快速滑动：滚动状态
                                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                    mChildAdapter.setFlagBusy(true);
                                    break;
                                default:
                                    break;
                            }
                            mChildAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                        }
                    });
                }
            });
            // Set on every bind because cells are recycled, so the cell's selected state always
            // matches the folder's flag.
            convertView.setSelected(mPhotoInfoList.get(0).Selected);
        }
        return convertView;
    }

}
