/*
 * Shows the photos listed in the fragment's PHOTO_LIST argument, grouped by the folder each came
 * from, and lets the user open a folder to see its photos. onCreateView starts GetPhotosThread,
 * which calls onRefreshPhotoList; that clears mGruopMap, calls getImages and installs the grid's
 * click listener. getImages fills mGruopMap on yet another thread and posts SCAN_OK to handler.
 * The handler builds one summary per folder, sorts them by name and shows them through
 * GroupAdapter, and a tap on a folder then swaps in a ChildAdapter over that folder's list.
 * mGruopMap and list are shared between the worker threads and the UI thread, and the SCAN_OK
 * message marks when the map is complete.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.ActivitiesManager;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.photoexplorer.BitmapUtils;
import com.zenlalio.coolshare.photoexplorer.ChildAdapter;
import com.zenlalio.coolshare.photoexplorer.Constant;
import com.zenlalio.coolshare.photoexplorer.GroupAdapter;
import com.zenlalio.coolshare.photoexplorer.IPhotoInteractionListener;
import com.zenlalio.coolshare.photoexplorer.PhotoInfo;
import com.zenlalio.coolshare.photoexplorer.PhotoListAdapter;
import com.zenlalio.coolshare.photoexplorer.PhotoViewInteractionHub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoCloneFragment extends Fragment implements
        IPhotoInteractionListener, FileExplorerTabActivity.IBackPressedListener {
    /**
     * Message code for mHandler: refresh the child grid and toggle the empty view from the size of
     * mPhotoList.
     */
    private static final int UPDATELIST = 0;
    
    private ProgressDialog mProgressDialog;
    private PhotoViewInteractionHub mPhotoViewInteractionHub;
    private PhotoListAdapter mAdapter;

    /**
     * Target width and height handed to BitmapUtils.decodeSampledBitmapFromResource for every
     * decoded thumbnail.
     */
    private int itemw;
    private int itemh;
    
    private static final String LOG_TAG = "PhotoFragment";
    /**
     * Directory name that getFiles never descends into.
     */
    private static final String thumbPath = ".thumbnails";
    /**
     * Posted by the getImages worker once mGruopMap holds every photo.
     */
    private static final int SCAN_OK = 2;
    private View mRootView;
    private Activity mActivity;
    private GridView mPhotoGridView;
    /**
     * Maps a display folder name, possibly replaced by a localized label from imageFolderName, to
     * that folder's photos in PHOTO_LIST order; written by the getImages worker and read on the UI
     * thread.
     */
    private HashMap<String, List<PhotoInfo>> mGruopMap = new HashMap<String, List<PhotoInfo>>();
    /**
     * Folder summaries in sorted order; a grid position in the folder view indexes this list,
     * which is how a tap finds its folder.
     */
    private List<PhotoInfo> list = new ArrayList<PhotoInfo>();
    private GroupAdapter adapter;
    private List<String> imagePathList;
    private ChildAdapter mChildAdapter;
    private String path;
	/**
	 * Keys are lower-case directory names and lookups lower-case the real name, so folders named
	 * Camera or CAMERA both get the label stored under camera.
	 */
	private Map<String, String> imageFolderName = new HashMap<String, String>();
	
    private FrameLayout tabPageLayout = null;
    private LinearLayout getResourceLayout = null;

    public static final String ROOT_DIRECTORY = "root_directory";

    private void updateUI() {
        if (Util.isSDCardReady()) {
            onRefreshPhotoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = this.getActivity();

        mRootView = inflater.inflate(R.layout.photo_explorer_list, container, false);
        ActivitiesManager.getInstance().registerActivity("PhotoView", mActivity);
        mPhotoGridView = (GridView) mRootView.findViewById(R.id.photo_path_list);
        tabPageLayout = (FrameLayout)mRootView.findViewById(R.id.photo_content_frame);
        getResourceLayout = (LinearLayout)mRootView.findViewById(R.id.get_resource_layout);
        
        mPhotoViewInteractionHub = new PhotoViewInteractionHub(this);

        // Scanning runs off the UI thread, and its results come back through handler.
        new GetPhotosThread().start();
        imageFolderName.put("kuchuan", mActivity.getResources().getString(R.string.app_name));
        imageFolderName.put("camera", mActivity.getResources().getString(R.string.camera));
        imageFolderName.put("bluetooth", mActivity.getResources().getString(R.string.bluetooth));
        imageFolderName.put("collected images", mActivity.getResources().getString(R.string.collected_images));
        imageFolderName.put("email", mActivity.getResources().getString(R.string.email));

        return mRootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * Runs on the thread that created the fragment. Code 1 only reveals the content frame; SCAN_OK
     * also turns mGruopMap into the folder grid, or shows the empty view when subGroupOfImage
     * returns null for an empty map.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tabPageLayout.setVisibility(View.VISIBLE);
                    getResourceLayout.setVisibility(View.GONE);
                    break;
                case SCAN_OK: {
                    tabPageLayout.setVisibility(View.VISIBLE);
                    getResourceLayout.setVisibility(View.GONE);
                    list = subGroupOfImage(mGruopMap);
                    if (list != null) {
                        // String.compareTo is case-sensitive, so upper-case names come first:
                        // Email sorts before camera because E precedes c in UTF-16 order.
                        Collections.sort(list, new Comparator<PhotoInfo>() {
                            @Override
                            public int compare(PhotoInfo a, PhotoInfo b) {
                                String one = a.folderName;
                                String two = b.folderName;
                                return one.compareTo(two);
                            }
                        });
                        // The adapter gets the same sorted list that the click listener later
                        // indexes, so grid positions stay aligned with folders.
                        adapter = new GroupAdapter(mActivity, list, mGruopMap,
                                mPhotoGridView, mPhotoViewInteractionHub);
                        mPhotoGridView.setAdapter(adapter);
                    } else {
                        showEmptyView(true);
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles UPDATELIST, which getFiles and ImageThread post from worker threads as mPhotoList
     * grows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATELIST:
                    onDataChanged();
                    showEmptyView(mPhotoList.size() == 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Without mounted external storage it only shows a toast and leaves mGruopMap empty. Otherwise
     * it groups the argument's photos on a new thread, so it returns before grouping finishes.
     */
    private void getImages() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getImages runs on GetPhotosThread, which has no looper for a toast
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "暂无外部存储", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // the photos of the sender's resource list, grouped by their folder
                ArrayList<SelectedContent> mPhotoSelectedList = (ArrayList<SelectedContent>) getArguments().getSerializable("PHOTO_LIST");
                for (SelectedContent mSelectedContent : mPhotoSelectedList) {
                    // For a contentUri whose path is /sdcard/DCIM/Camera/a.jpg, the parent name is
                    // Camera, and its lower-case form camera picks the localized camera label.
                    String path = Uri.parse(mSelectedContent.contentUri).getPath();

                    File lFile = new File(path);
                    File parentFile = lFile.getParentFile();
                    String parentName = parentFile.getName();
                    
                    if (imageFolderName.containsKey(parentName.toLowerCase())) {
                        parentName = imageFolderName.get(parentName.toLowerCase());
					} 
                    
                    PhotoInfo lPhotoInfo = new PhotoInfo();
                    lPhotoInfo.imageFolderPath = path;
                    lPhotoInfo.photoName = mSelectedContent.contentName;
                    lPhotoInfo.photoUri = Uri.parse(mSelectedContent.contentUri);
                    lPhotoInfo.photoSize = mSelectedContent.contentSize;
                    // The first photo seen in a folder creates that folder's list; later ones are
                    // appended, keeping argument order.
                    if (!mGruopMap.containsKey(parentName)) {
                        List<PhotoInfo> chileList = new ArrayList<PhotoInfo>();
                        chileList.add(lPhotoInfo);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(lPhotoInfo);
                    }
                }
                // Sent only after the loop, so the UI thread never reads a half-filled map.
                handler.sendEmptyMessage(SCAN_OK);
            }
        }).start();

    }

    /**
     * Returns null for an empty map, which the caller shows as the empty view. Otherwise each
     * folder gets one summary carrying its name, its photo count and the first photo's path as
     * cover. HashMap iteration order is unspecified, hence the caller's sort.
     */
    private List<PhotoInfo> subGroupOfImage(HashMap<String, List<PhotoInfo>> mGruopMap) {
        if (mGruopMap.size() == 0) {
            return null;
        }
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        Iterator<Map.Entry<String, List<PhotoInfo>>> it = mGruopMap.entrySet().iterator();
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

    /**
     * Flat photo list filled by getFiles and ImageThread and read by getPhotoItem and the
     * UPDATELIST check.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

    private class GetPhotosThread extends Thread {
        @Override
        public void run() {
            onRefreshPhotoList();
        }
    }

    /**
     * Scans the directory held in the path field, which must be set before start().
     */
    private class ImageFolderThread extends Thread {
        @Override
        public void run() {
            getFiles(path);
        }
    }

    /**
     * Walks the tree depth-first, skipping directories named by thumbPath. Each directory gets its
     * own PhotoInfo holding only the images directly inside it. The extension is the text after
     * the last dot, upper-cased and checked against Constant.getExtens(), so photo.tar.jpg yields
     * JPG, and names without a dot are skipped.
     */
    private void getFiles(String path) {
        File f = new File(path);
        File files[] = f.listFiles();
        PhotoInfo mPhotoInfo = new PhotoInfo();
        mPhotoInfo.imageFolderPath = path;
        if (files != null) {
            for (File ff : files) {
                String name = ff.getPath()
                        .substring(ff.getPath().lastIndexOf('/') + 1);
                if (ff.isDirectory() && !name.equals(thumbPath)) {
                    getFiles(ff.getPath());
                } else {
                    String fileName = ff.getName();
                    if (fileName.indexOf(".") > -1) {

                        String end = fileName.substring(
                                fileName.lastIndexOf(".") + 1,
                                fileName.length()).toUpperCase();
                        if (Constant.getExtens().contains(end)) {
                            mPhotoInfo.photoPathes.add(ff.getPath());
                        }

                    }

                }

            }
        }
        // A directory with images is added with its count and its first image decoded as the
        // cover; an empty one adds nothing and only posts UPDATELIST.
        if (!mPhotoInfo.photoPathes.isEmpty()) {
            mPhotoInfo.isDir = true;
            mPhotoInfo.photoCount = mPhotoInfo.photoPathes.size();
            String imagePath = mPhotoInfo.photoPathes.get(0);
            mPhotoInfo.photoImage = BitmapUtils.decodeSampledBitmapFromResource(imagePath, itemw, itemh);
            mPhotoList.add(mPhotoInfo);
        } else {
            mHandler.sendEmptyMessage(UPDATELIST);
        }
    }

    private class ImageThread extends Thread {

        @Override
        public void run() {

            for (String imagePath : imagePathList) {
                PhotoInfo lPhotoInfo = new PhotoInfo();
                lPhotoInfo.photoImage = BitmapUtils.decodeSampledBitmapFromResource(imagePath, itemw, itemh);
                lPhotoInfo.imageFolderPath = imagePath;
                lPhotoInfo.photoName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
                lPhotoInfo.photoUri = Uri.parse("file://" + imagePath);
                // File.length() returns 0 for a missing file rather than throwing.
                lPhotoInfo.photoSize = new File(imagePath).length();
                mPhotoList.add(lPhotoInfo);

                mHandler.sendEmptyMessage(UPDATELIST);

            }

        }

    }

    /**
     * Clearing first keeps a repeated refresh from appending duplicate photos to each folder list.
     */
    @Override
    public boolean onRefreshPhotoList() {
        if (mGruopMap != null) {
            mGruopMap.clear();
        }
        getImages();
        mPhotoViewInteractionHub.setImageFolderView(true);
        mPhotoGridView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Acts only while the hub reports folder view; opening a folder clears that flag,
                // so later taps do nothing here until it is set again.
                if (mPhotoViewInteractionHub.isImageFolderView()) {
                    List<PhotoInfo> childList = mGruopMap.get(list.get(position).folderName);
                    mPhotoViewInteractionHub.setImageFolderView(false);
                    mChildAdapter = new ChildAdapter(mActivity, childList,
                            mPhotoGridView, mPhotoViewInteractionHub);
                    mPhotoGridView.setAdapter(mChildAdapter);
                    mPhotoGridView
                            .setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(
                                        AbsListView view, int scrollState) {
                                    // The adapter is flagged busy only during a fling and cleared
                                    // on idle or touch scrolling, and it is re-notified after
                                    // every state change.
                                    switch (scrollState) {
                                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                            mChildAdapter.setFlagBusy(false);
                                            break;
                                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                            mChildAdapter.setFlagBusy(false);
                                            break;
                                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                            mChildAdapter.setFlagBusy(true);
                                            break;
                                        default:
                                            break;
                                    }
                                    mChildAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onScroll(AbsListView view,
                                        int firstVisibleItem,
                                        int visibleItemCount, int totalItemCount) {
                                }
                            });
                }
            }
        });
        return true;
    }

    /**
     * Tolerates a layout without the empty view by doing nothing.
     */
    private void showEmptyView(boolean show) {
        View emptyView = mRootView.findViewById(R.id.photo_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public PhotoInfo getPhotoItem(int position) {
        // Indexes the flat mPhotoList, not the folder map.
        return mPhotoList.get(position);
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
        // Back handling is left entirely to the hub, whose result is returned as is.
        return mPhotoViewInteractionHub.onBackPressed();
    }

    @Override
    public void onDataChanged() {
        // mChildAdapter is set only by a folder tap, so this expects one to have happened; the
        // notify is posted so it runs on the UI thread whatever thread calls in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChildAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void runOnUiThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }
}
