/*
 * Binds a flat list of transfer history entries to a ListView, where each entry is a received
 * file, a sent file or a date header row, depending on its contentSource value. getView recycles
 * rows per view type and fills in the name, the peer device, the size and a thumbnail. The
 * thumbnail is either a fixed icon or comes from NativeImageLoader, whose callbacks find the
 * target ImageView later through its path tag. The row set through setCurrentPosition can show an
 * action bar with clear, open and, for received files, delete buttons; openPosition remembers the
 * open row, so binding the same selected row again closes the bar. Clearing or deleting lowers the
 * count for that date in the shared date2RecordCount map, hides the date's header when the count
 * reaches zero, and shows the empty view and sends message 1 to the handler once only header rows
 * remain.
 */
package com.zenlalio.coolshare.historyrecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.fileexplorer.FileIconHelper;
import com.zenlalio.coolshare.fileexplorer.FileOpenWayHelper;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.folderexplorer.FolderViewActivity;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * historyRecords holds the same list reference the caller passed in, so removals made by the click
 * handlers here are visible to anyone else holding that list.
 */
public class HistoryRecordListAdapter extends ArrayAdapter<HistoryRecord> {

    private final static String TAG = "HistoryRecordListAdapter";
    private List<HistoryRecord> historyRecords;
    private DBManager dbManager;
    private LayoutInflater mInflater;
    /**
     * Reassigned for every file row in getView and again by the delete handler, so it holds the
     * file of whichever item was bound or deleted most recently; the delete and open checks in
     * getView read it right after it is set for their own row.
     */
    private File file;  //history record file
    private Activity mActivity;
    /**
     * Index of the selected row, or -1 when no row is selected; only getView reads it, so a change
     * shows up at the next rebind.
     */
    private int currentPosition = -1;
    /**
     * Row whose action bar was opened last, or -1 when none is open; comparing it with
     * currentPosition is what makes a second bind of the selected row close the bar instead of
     * reopening it.
     */
    private int openPosition = -1;
    private Handler handler;
    /**
     * Keyed by the transferDate string; each helper holds the number of records left for that date
     * and the header TextView. The clear and delete handlers treat the map's size as the number of
     * header rows in the list.
     */
    private Map<String, HistoryRecordHelper> date2RecordCount;
    private ListView mHistoryRecordListView;
    /**
     * Requested thumbnail size, passed as both width and height to every NativeImageLoader call.
     */
    private Point mPoint;
    private View emptyView;

    public HistoryRecordListAdapter(Activity activity, int textViewResourceId,
                           DBManager dbManager, List<HistoryRecord> objects,
                           Map<String, HistoryRecordHelper> date2RecordCount,
                           ListView historyRecordListView, View emptyView,
                           Handler handler) {
        super(activity, textViewResourceId, objects);
        mInflater = LayoutInflater.from(activity);
        historyRecords = objects;
        this.dbManager = dbManager;
        mActivity = activity;
        this.date2RecordCount = date2RecordCount;
        mHistoryRecordListView = historyRecordListView;
        this.emptyView = emptyView;
        this.handler = handler;
        // 48 dp converted to pixels by Utils.dip2px, so thumbnails are requested at the same
        // physical size on any screen density.
        int itemw = Utils.dip2px(mActivity,48);
        mPoint = new Point(itemw,itemw);
    }

    /**
     * Only stores the index; the action bar changes when the list calls getView again, for example
     * after notifyDataSetChanged.
     */
    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {
        // Counts header rows as well as file rows and reads the live list, so a removal by a click
        // handler is reflected at once.
        return historyRecords.size();
    }

    @Override
    public HistoryRecord getItem(int position) {
        return historyRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids of later rows shift down by one after any removal.
        return position;
    }

    // 0: received file, 1: sent file, 2: transfer date header
    @Override
    public int getItemViewType(int position) {
        // Any contentSource other than 0 or 1 is treated as a date header, so a value such as 2 or
        // -1 both give type 2.
        HistoryRecord historyRecord = getItem(position);

        if (historyRecord.contentSource == 0) {
            return 0;
        } else if (historyRecord.contentSource == 1) {
            return 1;
        } else
            return 2;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, because ListView keeps
     * one recycle pool per type and getView casts the recycled tag by type.
     */
    @Override
    public int getViewTypeCount() {
        //received file, sent file and transfer date header
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HistoryRecord historyRecord = getItem(position);
        ViewHolder viewHolder = null;
        ViewHolderDate viewHolderDate = null;
        int type = getItemViewType(position);
        View view;
        // A recycled view comes from the pool for this same type, so its tag is a ViewHolderDate
        // for headers and a ViewHolder for file rows.
        if (convertView != null) {
            view = convertView;
            switch (type) {
                case 2:
                    viewHolderDate = (ViewHolderDate)view.getTag();
                    break;
                default:
                    viewHolder = (ViewHolder) view.getTag();
                    break;
            }
        } else {
            switch (type) {
                case 2:
                    view = mInflater.inflate(R.layout.history_record_tag, parent, false);
                    viewHolderDate = new ViewHolderDate();
                    viewHolderDate.tvTransferDate = (TextView)view.findViewById(R.id.hr_transfer_date);
                    view.setTag(viewHolderDate);
                    break;
                default:
                    // Sent and received rows share ViewHolder but use different layouts; only the
                    // received layout has a delete button, so deleteLinearLayout stays null for
                    // type 1 and every later use is guarded by type == 0.
                    viewHolder = new ViewHolder();
                    if (type == 1) {
                        view = mInflater.inflate(R.layout.record_item_right, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.record_item_left, parent, false);
                        viewHolder.deleteLinearLayout = (LinearLayout)view.findViewById(R.id.item_delete);
                    }
                    viewHolder.tvContentName = (TextView) view.findViewById(R.id.hr_content_name);
                    viewHolder.tvContentSource = (TextView) view.findViewById(R.id.hr_from_to_device);
                    viewHolder.tvContentSize = (TextView) view.findViewById(R.id.hr_content_size);
                    viewHolder.tvFileDeleted = (TextView) view.findViewById(R.id.file_deleted);
                    viewHolder.lContentImage = (ImageView) view.findViewById(R.id.hr_content_image);
                    viewHolder.lFromToHeadImage = (ImageView) view.findViewById(R.id.hr_from_to_head_image);

                    viewHolder.actionBarLinearLayout = (LinearLayout)view.findViewById(R.id.layout_other);
                    viewHolder.clearLinearLayout = (LinearLayout)view.findViewById(R.id.item_clear);
                    viewHolder.openLinearLayout = (LinearLayout)view.findViewById(R.id.item_open);
                    viewHolder.hrContentLayout = (LinearLayout)view.findViewById(R.id.hr_content_info);
                    viewHolder.hrContentLayout.setTag(position);

                    view.setTag(viewHolder);
                    break;
            }
        }

        switch (type) {
            case 2:
                viewHolderDate.tvTransferDate.setText(historyRecord.transferDate);     //show the transfer date
                // A header row needs a helper already stored for its date, otherwise hrh is null
                // here. The header is shown while its date has records, so a recycled header view
                // takes this date's state. The saved TextView is what the clear and delete handlers
                // hide once that date's count reaches zero.
                HistoryRecordHelper hrh = date2RecordCount.get(historyRecord.transferDate);  //get the helper of this date
                viewHolderDate.tvTransferDate.setVisibility(hrh.recordCount == 0 ? View.GONE : View.VISIBLE);
                hrh.tvTransferDate = viewHolderDate.tvTransferDate;    //keep the header TextView so it can be hidden later
                date2RecordCount.put(historyRecord.transferDate, hrh);
                break;
            default:
                //Set from or to device
                if (type == 1) {
                    viewHolder.tvContentSource.setText(mActivity.getString(R.string.send_device, historyRecord.fromToDevice));
                } else {
                    viewHolder.tvContentSource.setText(mActivity.getString(R.string.from_device, historyRecord.fromToDevice));
                }


                viewHolder.tvContentName.setText(historyRecord.contentName);
                // contentSize is formatted into a readable size by Util.convertStorage.
                viewHolder.tvContentSize.setText(Util.convertStorage(historyRecord.contentSize));

                //get file
                Bitmap bitmap = null;
                final String filePath = historyRecord.contentUri.substring(historyRecord.contentUri.indexOf('/') + 1);
                file = new File(filePath);
                // The loader callbacks look this tag up with findViewWithTag. Replacing it on a
                // recycled row means a late result for the row's previous item no longer finds
                // this ImageView.
                viewHolder.lContentImage.setTag(filePath);
                // For sent items other than apps, a content URI is resolved to a real path through
                // the content resolver, and the substring path stays in use when that fails. Other
                // URIs use their parsed path. Received items and sent apps keep the substring
                // path.
                if (historyRecord.contentSource == 1 && historyRecord.contentType != 2) {
                    if (historyRecord.contentUri.startsWith("content://")) {
                        String resolvedPath = Util.getFilePathFromContentUri(Uri.parse(historyRecord.contentUri), mActivity.getContentResolver());
                        if(resolvedPath != null){
                            file = new File(resolvedPath);
                        }
                    }else{
                        file = new File(Uri.parse(historyRecord.contentUri).getPath());
                    }
                }
                    // file has always been assigned by this point, so in practice this tests
                    // whether the file still exists, and a missing file marks the in-memory record
                    // as deleted.
                    if (file == null || (file != null && !file.exists())) {
                        historyRecord.isDeleted = true;
                    }
                    // Contacts (type 1) are left out, so their rows never turn the deleted label
                    // on.
                    if (historyRecord.contentType != 1) {
                        if (historyRecord.isDeleted) {
                            viewHolder.tvFileDeleted.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvFileDeleted.setVisibility(View.GONE);
                        }
                    }
                //Set thumbnail
                switch (historyRecord.contentType) {
                    case 1:
                        //contact
                        bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.file_icon_vcf));
                        break;
                    case 2:
                        //apk
                        bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mActivity, filePath, mPoint,
                                new NativeImageLoader.NativeImageCallBack() {
                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String path) {
                                        // Looks the view up by tag instead of capturing
                                        // viewHolder, so a row already rebound to another item is
                                        // left alone.
                                        ImageView mImageView= (ImageView)mHistoryRecordListView.findViewWithTag(path);
                                        LogUtil.d(TAG,"bitmap != null, mImageView != null"+(bitmap != null)+","+(mImageView != null));
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                        break;
                    case 3:
                        //picture
                        bitmap = NativeImageLoader.getInstance()
                                .loadNativeImage(filePath, mPoint,new NativeImageLoader.NativeImageCallBack() {
                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String path) {
                                        ImageView mImageView= (ImageView)mHistoryRecordListView.findViewWithTag(path);
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                },false);
                        break;
                    case 6:
                        // Type 6 goes through the same app icon loader, but is given the full
                        // contentUri instead of filePath.
                        bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mActivity, historyRecord.contentUri, mPoint,
                                new NativeImageLoader.NativeImageCallBack() {
                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String path) {
                                        // The loader was given the URI, so the lookup uses the
                                        // filePath tag set above.
                                        ImageView mImageView= (ImageView)mHistoryRecordListView.findViewWithTag(filePath);
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                        break;
                    case 7:
                        //folder
                        bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.folder));
                        break;
                    case 4:
                        //music
                        bitmap = Utils.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.file_icon_music));
                        break;
                    case 5:
                        //video
                        if(historyRecord.contentSource == 1){
                            if(filePath.indexOf('.')>0){
                                bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(filePath, mPoint,
                                        new NativeImageLoader.NativeImageCallBack() {
                                            @Override
                                            public void onImageLoader(Bitmap bitmap, String path) {
                                                ImageView mImageView = (ImageView) mHistoryRecordListView.findViewWithTag(path);
                                                if (bitmap != null && mImageView != null) {
                                                    mImageView.setImageBitmap(bitmap);
                                                }
                                            }
                                        });
                            }else{
                                //no extension: the last path segment is the media id
                                String id = filePath.substring(filePath.lastIndexOf("/")+1);
                                bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(mActivity.getContentResolver(), id, mPoint, new NativeImageLoader.NativeImageCallBack() {
                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String path) {
                                        // The loader was given an id rather than a path, so the
                                        // lookup uses the filePath tag set above.
                                        ImageView mImageView = (ImageView) mHistoryRecordListView.findViewWithTag(filePath);
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }else{
                            // Received videos always load by path, with no id lookup.
                            bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(filePath,mPoint,
                                    new NativeImageLoader.NativeImageCallBack() {
                                        @Override
                                        public void onImageLoader(Bitmap bitmap, String path) {
                                            ImageView mImageView= (ImageView)mHistoryRecordListView.findViewWithTag(path);
                                            if (bitmap != null && mImageView != null) {
                                                mImageView.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                        }
                        break;
                }
                // When no bitmap is available yet, a generic icon for the content type is shown;
                // the async callback may replace it later.
                if (bitmap != null) {
                    viewHolder.lContentImage.setImageBitmap(bitmap);
                } else {      //Set default content image
                    switch (historyRecord.contentType) {
                        case 2:
                            viewHolder.lContentImage.setImageResource(R.drawable.file_icon_apk);
                            break;

                        case 3:
                            viewHolder.lContentImage.setImageResource(R.drawable.file_icon_picture);
                            break;

                        case 5:
                            viewHolder.lContentImage.setImageResource(R.drawable.file_icon_video);
                            break;

                        default:
                            // Extension is the text after the last '.' in contentName, so
                            // "song.mp3" gives "mp3"; a name without a dot gives index -1 and the
                            // whole name is passed to FileIconHelper.getFileIcon.
                            String ext = historyRecord.contentName.substring(historyRecord.contentName.lastIndexOf('.') + 1);
                            viewHolder.lContentImage.setImageResource(FileIconHelper.getFileIcon(ext));
                            break;
                    }
                }

                //the selected item toggles its action bar
                if (position == currentPosition) {
                    // The selected row was the one opened last, so this bind closes it and resets
                    // openPosition to -1; the next bind of the same row opens it again.
                    // Clickability is turned off so the hidden buttons take no touches.
                    if (openPosition == currentPosition){
                        viewHolder.actionBarLinearLayout.setVisibility(View.GONE);
                        viewHolder.clearLinearLayout.setClickable(false);
                        if(type == 0) {
                            viewHolder.deleteLinearLayout.setClickable(false);
                        }
                        viewHolder.openLinearLayout.setClickable(false);
                        openPosition = -1;
                    } else {
                        viewHolder.actionBarLinearLayout.setVisibility(View.VISIBLE);
                        // The open button's look is set by FileOpenWayHelper for every item except
                        // sent contacts, where contentSource is 1 and contentType is 1.
                        if(historyRecord.contentSource != 1 || historyRecord.contentType != 1){
                            FileOpenWayHelper.setOPenWay(historyRecord, viewHolder.openLinearLayout);
                        }
                        viewHolder.clearLinearLayout.setClickable(true);
                        viewHolder.openLinearLayout.setClickable(true);

                        if(type == 0) {
                            viewHolder.deleteLinearLayout.setClickable(true);
                        }
                        //clear button
                        viewHolder.clearLinearLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                HistoryRecordHelper hrh;
                                dbManager.deleteHistory(historyRecord);
                                // position is an int, so List.remove(int) removes by the index
                                // captured when this row was bound, not by matching the record.
                                historyRecords.remove(position);
                                hrh = date2RecordCount.get(historyRecord.transferDate);
                                // Lowers the count of records left under this record's date, which
                                // decides below whether its header is hidden.
                                hrh.recordCount--;
                                date2RecordCount.put(historyRecord.transferDate, hrh);
                                notifyDataSetChanged();
                                // When a date loses its last record, its header is hidden through
                                // the TextView saved when it was rendered. If only the date headers
                                // remain, the empty view is shown and the handler receives message 1.
                                if (hrh.recordCount == 0) {
                                    hrh.tvTransferDate.setVisibility(View.GONE);
                                    // Header rows stay in the list after their dates are emptied.
                                    // With two dates holding one record each, the list has 4 rows
                                    // and the map 2 keys; after both records are removed the list
                                    // has 2 rows, equal to 2 keys, which means only headers
                                    // remain.
                                    if (historyRecords.size() == date2RecordCount.size()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        });

                        //delete button
                        if ((type == 0)){
                            if(file != null && file.exists()) {
                                viewHolder.deleteLinearLayout.setEnabled(true);
                                viewHolder.deleteLinearLayout.setVisibility(View.VISIBLE);
                                viewHolder.deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the same substring rule as filePath; received rows
                                        // never go through content URI resolution, so this is the
                                        // path that was checked at bind time.
                                        String path = historyRecord.contentUri.substring(historyRecord.contentUri.indexOf('/') + 1);
                                        file = new File(path);
                                        HistoryRecordHelper hrh;
                                        // If the file vanished between bind and click, nothing
                                        // happens and the record stays in place.
                                        if(file.exists()){
                                            file.delete();
                                            // Asks the media scanner to rescan the deleted path,
                                            // then removes the record exactly as the clear button
                                            // does.
                                            notifyFileSystemChanged(path);
                                            dbManager.deleteHistory(historyRecord);
                                            historyRecords.remove(position);
                                            hrh = date2RecordCount.get(historyRecord.transferDate);
                                            hrh.recordCount --;
                                            date2RecordCount.put(historyRecord.transferDate, hrh);
                                            notifyDataSetChanged();
                                            if (hrh.recordCount == 0) {
                                                hrh.tvTransferDate.setVisibility(View.GONE);
                                                if (historyRecords.size() == date2RecordCount.size()) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                viewHolder.deleteLinearLayout.setEnabled(false);
                                viewHolder.deleteLinearLayout.setVisibility(View.GONE);
                            }
                        }

                        //open button
                        if(file != null && file.exists()){
                            viewHolder.openLinearLayout.setEnabled(true);
                            viewHolder.openLinearLayout.setVisibility(View.VISIBLE);
                            viewHolder.openLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    switch (historyRecord.contentType) {
                                        case 1:
                                            // Contacts are handed to a viewer as a vCard.
                                            intent.setDataAndType(Uri.parse(historyRecord.contentUri), "text/x-vcard");
                                            mActivity.startActivity(intent);
                                            break;

                                        case 2:
                                            // For sent apps, contentUri is turned into application
                                            // info by Util.getApplicationInfo and the app is
                                            // started through its launch intent; nothing happens
                                            // when the package has no launch intent.
                                            if (historyRecord.contentSource == 1) {
                                                Util.getApplicationInfo(Uri.parse(historyRecord.contentUri));
                                                String packName = Util.getApplicationInfo(Uri.parse(historyRecord.contentUri)).packageName;
                                                Intent intent1 = mActivity.getPackageManager().getLaunchIntentForPackage(packName);
                                                if (intent1 != null) {
                                                    mActivity.startActivity(intent1);
                                                }
                                            } else {
                                                // Received apps are opened with the package archive
                                                // MIME type so the system can offer to install them.
                                                intent.setDataAndType(Uri.parse(historyRecord.contentUri), "application/vnd.android.package-archive");
                                                mActivity.startActivity(intent);
                                            }
                                            break;

                                        case 3:
                                            intent.setDataAndType(Uri.parse(historyRecord.contentUri), "image/*");
                                            mActivity.startActivity(intent);
                                            break;

                                        case 7:
                                            Intent mIntent = new Intent(mActivity, FolderViewActivity.class);
                                            String path = null;
                                            if (historyRecord.contentSource == 1) {
                                                path = historyRecord.contentUri;
                                            } else {
                                                path = historyRecord.contentUri.substring("file://".length());
                                            }
                                            mIntent.putExtra("target_folder_path", path);
                                            mActivity.startActivity(mIntent);
                                            break;

                                        case 4:
                                            // Music is opened with a generic audio type so any
                                            // audio player can match.
                                            intent.setDataAndType(Uri.parse(historyRecord.contentUri), "audio/*");
                                            mActivity.startActivity(intent);
                                            break;

                                        case 5:
                                            // Videos are always opened with the "video/mp4" type,
                                            // whatever their file name.
                                            intent.setDataAndType(Uri.parse(historyRecord.contentUri), "video/mp4");
                                            mActivity.startActivity(intent);
                                            break;
                                    }
                                }
                            });
                        } else {
                            viewHolder.openLinearLayout.setEnabled(false);
                            viewHolder.openLinearLayout.setVisibility(View.GONE);
                        }
                        // Marks this row as open, so the next bind with the same currentPosition
                        // closes the bar.
                        openPosition = position;
                    }
                } else {
                    // Rows other than the selected one always hide the action bar and stop their
                    // buttons from taking clicks, which also resets a recycled view that was open
                    // for another row.
                    viewHolder.actionBarLinearLayout.setVisibility(View.GONE);
                    viewHolder.clearLinearLayout.setClickable(false);
                    if(type == 0) {
                        viewHolder.deleteLinearLayout.setClickable(false);
                    }
                    viewHolder.openLinearLayout.setClickable(false);
                }

                break;

        }
        return view;
    }

    /**
     * Sends a media scanner broadcast for the given path so the system media store catches up
     * after a file is deleted.
     */
    private void notifyFileSystemChanged(String path){

        Intent intent= new  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Child views of a file row found once at inflation and then reused from the view's tag on
     * recycled rows.
     */
    static class ViewHolder {
        public TextView tvFileDeleted;
        public LinearLayout deleteLinearLayout;   //删除文件按钮（仅接收记录）
        public ImageView lContentImage;
        public ImageView lFromToHeadImage;
        public TextView tvContentName;
        public TextView tvContentSource;
        public TextView tvContentSize;

        public LinearLayout actionBarLinearLayout;   //所有记录都包括的删除和打开按钮
        public LinearLayout clearLinearLayout;   //所有记录都包括的删除按钮
        public LinearLayout openLinearLayout;
        public LinearLayout hrContentLayout;
    }

    /**
     * Holds the header TextView, which getView also saves into the date's helper so the click
     * handlers can hide it.
     */
    static class ViewHolderDate{
        public TextView tvTransferDate;
    }

}
