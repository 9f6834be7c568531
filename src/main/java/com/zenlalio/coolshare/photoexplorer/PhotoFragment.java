/*
 * Hosts the photo tab: it scans the device's JPEG and PNG images, groups them by parent folder and
 * shows the folders in a grid through GroupAdapter. A refresh runs once the view is created, and
 * again when storage is mounted or unmounted while Util.isSDCardReady reports ready. Each refresh
 * calls getImages, which queries MediaStore on its own thread and sends the groups to handler as a
 * SCAN_OK message. On the handler's thread the groups are copied into mGroupMap and turned into
 * one name-sorted summary per folder, then a new GroupAdapter is installed, or the empty view is
 * shown when nothing was found. The fragment also serves as the listener for the
 * PhotoViewInteractionHub it creates and forwards back presses to it.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends Fragment implements IPhotoInteractionListener,
        FileExplorerTabActivity.IBackPressedListener {
    private static final String LOG_TAG = "PhotoFragment";

    private Activity mActivity;
    private GridView mPhotoGridView;
    private View mRootView;
    public static final String ROOT_DIRECTORY = "root_directory";
    private PhotoViewInteractionHub mPhotoViewInteractionHub;

    private ChildAdapter mChildAdapter;

    private PhotoListAdapter mAdapter;
    /**
     * Keys are folder names after mapping through imageFolderName.
     */
    private HashMap<String, List<PhotoInfo>> mGroupMap = new HashMap<String, List<PhotoInfo>>();
    /**
     * One summary PhotoInfo per folder, rebuilt and sorted on each SCAN_OK; null after a scan that
     * found no images.
     */
    private List<PhotoInfo> list = new ArrayList<PhotoInfo>();
    private GroupAdapter adapter;
    /**
     * Maps a lower-cased folder name to the group key used in its place; filled in onCreateView.
     */
    private Map<String, String> imageFolderName = new HashMap<>();

    private static final int UPDATELIST = 0;
    private static final int SCAN_OK = 2;

    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

    private FrameLayout tabPageLayout = null;
    private LinearLayout getResourceLayout = null;

    /**
     * Bound to the looper of the thread that creates the fragment; scan threads post their results
     * here.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 only swaps the loading layout for the content frame and leaves the data
                // untouched.
                case 1:
                    tabPageLayout.setVisibility(View.VISIBLE);
                    getResourceLayout.setVisibility(View.GONE);
                    break;
                case SCAN_OK:
                    tabPageLayout.setVisibility(View.VISIBLE);
                    getResourceLayout.setVisibility(View.GONE);
                    // The scan's own groups replace the shared map here, on the main thread.
                    // GroupAdapter holds this same map instance, so clearing it also empties the
                    // groups that adapter reads.
                    mGroupMap.clear();
                    mGroupMap.putAll((HashMap<String, List<PhotoInfo>>) msg.obj);
                    // Null when the map is empty, which leads to the empty view below.
                    list = subGroupOfImage(mGroupMap);
                    // 分组相册总数
                    ((FileExplorerTabActivity) mActivity).calcuTotalItemItem(
                            SelectedContent.TYPE_PICTURES, list != null ? list.size():0);
                    // 初始化，展示文件夹的GridView
                    if (null != list) {
                        // 按文件夹名排序（忽略大小写）
                        Collections.sort(list, new Comparator<PhotoInfo>() {
                            @Override
                            public int compare(PhotoInfo object1, PhotoInfo object2) {
                                // Because '*' comes before any letter, *camera sorts ahead of
                                // every folder whose name starts with a letter.
                                return object1.folderName.compareToIgnoreCase(object2.folderName);
                            }
                        });
                        // A fresh adapter is built for each scan; its constructor reports all
                        // folders to the activity through checkAllPhotoFolder.
                        adapter = new GroupAdapter(mActivity, list, mGroupMap,
                                mPhotoGridView, mPhotoViewInteractionHub);
                        mPhotoGridView.setAdapter(adapter);
                    } else {
                        showEmptyView(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.v(LOG_TAG, "received broadcast:" + intent.toString());
            // Only mount and unmount broadcasts trigger work, and the refresh is posted to the
            // main thread.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) ||
                    action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    };

    private void updateUI(){
        if(Util.isSDCardReady()){
            onRefreshPhotoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        View v = inflater.inflate(R.layout.photo_explorer_list, container, false);
        mRootView = v;

        ActivitiesManager.getInstance().registerActivity("PhotoView", mActivity);
        mPhotoGridView = (GridView) v.findViewById(R.id.photo_path_list);
        tabPageLayout = (FrameLayout) v.findViewById(R.id.photo_content_frame);
        getResourceLayout = (LinearLayout) v.findViewById(R.id.get_resource_layout);

        // The hub must exist before the first refresh, which calls setImageFolderView on it.
        mPhotoViewInteractionHub = new PhotoViewInteractionHub(this);

        //monitor media broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Paired with unregisterReceiver in onDestroyView.
        mActivity.registerReceiver(mReceiver, intentFilter);

        // The thread only posts the refresh to the main thread, which is busy running this method,
        // so the refresh runs after the folder-name entries below are in place.
        new GetPhotosThread().start();
        imageFolderName.put("kuchuan", mActivity.getResources().getString(R.string.app_name));
        imageFolderName.put("camera", "*camera");
        imageFolderName.put("bluetooth", mActivity.getResources().getString(R.string.bluetooth));
        imageFolderName.put("collected images",
                mActivity.getResources().getString(R.string.collected_images));
        imageFolderName.put("email", mActivity.getResources().getString(R.string.email));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.unregisterReceiver(mReceiver);
    }

    //遍历所有图片
    private void getImages() {
        // 判断外部存储是否已挂载
        String storageState = Environment.getExternalStorageState();
        // Without mounted storage, a toast is shown and no scan starts, so no SCAN_OK arrives and
        // the views stay as they are.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mActivity,"暂无外部存储",Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Groups are built in a local map and handed over whole, so the shared mGroupMap
                // is only touched on the handler's thread.
                HashMap<String, List<PhotoInfo>> groups = new HashMap<String, List<PhotoInfo>>();
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mActivity.getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
                // Rows arrive newest first by DATE_MODIFIED, so each group's list starts with its
                // newest image, which later becomes the folder cover.
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径

                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));

                        // 以图片所在目录名作为分组名
                        String folderName = new File(path).getParentFile().getName();
                        // Lookups use the lower-cased name: a folder named Camera becomes *camera
                        // and one named Email becomes the localized email label, while other
                        // folders keep their name as is.
                        if (imageFolderName.containsKey(folderName.toLowerCase())) {
                            folderName = imageFolderName.get(folderName.toLowerCase());
                        }
                        PhotoInfo lPhotoInfo = new PhotoInfo();
                        // Holds the full file path, not the folder path; subGroupOfImage takes
                        // each cover path from this field.
                        lPhotoInfo.imageFolderPath = path;
                        lPhotoInfo.photoName = path.substring(path.lastIndexOf('/') + 1);
                        lPhotoInfo.photoUri = Uri.parse("file://" + path);
                        // File.length gives 0 for a file that no longer exists.
                        lPhotoInfo.photoSize = new File(path).length();

                        //subgroup
                        // 如果这个key不存在的话，会添加key，并且值为包含该图片的list
                        if (!groups.containsKey(folderName)) {
                            List<PhotoInfo> childList = new ArrayList<PhotoInfo>();
                            childList.add(lPhotoInfo);
                            groups.put(folderName, childList);

                        } else {
                            groups.get(folderName).add(lPhotoInfo);
                        }
                    }
                    mCursor.close();
                }
                // Sent even when the cursor is null; the map is then empty, which ends in the
                // empty view.
                handler.obtainMessage(SCAN_OK, groups).sendToTarget();
            }
        }).start();
    }

    private class GetPhotosThread extends Thread {
        @Override
        public void run() {
            // The refresh toasts and touches views, so it runs on the main thread; getImages scans
            // on a thread of its own.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefreshPhotoList();
                }
            });
        }
    }

    /**
     * Builds one summary per folder from its name, its photo count and the path of the first photo
     * in its list; a folder of 3 photos gives imageCounts 3. Order follows HashMap iteration until
     * the handler sorts the result. An empty map returns null rather than an empty list.
     */
    private List<PhotoInfo> subGroupOfImage(HashMap<String, List<PhotoInfo>> mGroupMap){
        if(mGroupMap.size() == 0){
            return null;
        }
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        Iterator<Map.Entry<String, List<PhotoInfo>>> it = mGroupMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<PhotoInfo>> entry = it.next();
            PhotoInfo mPhotoInfo = new PhotoInfo();
            String key = entry.getKey();
            List<PhotoInfo> value = entry.getValue();
            mPhotoInfo.folderName = key;
            mPhotoInfo.imageCounts = value.size();
            mPhotoInfo.topImagePath = value.get(0).imageFolderPath;
            list.add(mPhotoInfo);
        }
        return list;
    }

    @Override
    public boolean onRefreshPhotoList() {
        // 扫描sdcard中的所有图片
        getImages();
        // Called as soon as the scan thread starts, not when its results arrive.
        mPhotoViewInteractionHub.setImageFolderView(true);
        return true;
    }

    @Override
    public void onDataChanged() {

    }

    private void showEmptyView(boolean show) {
        View emptyView = mRootView.findViewById(R.id.photo_empty_view);
        if (emptyView != null)
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public PhotoInfo getPhotoItem(int pos) {
        return mPhotoList.get(pos);
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean onBack() {
        // Back handling is left entirely to the hub, and its result goes back to the activity
        // unchanged.
        return mPhotoViewInteractionHub.onBackPressed();
    }

    @Override
    public void runOnUiThread(Runnable r){
        mActivity.runOnUiThread(r);
    }
}
