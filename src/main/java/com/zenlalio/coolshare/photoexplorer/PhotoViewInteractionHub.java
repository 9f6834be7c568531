/*
 * Holds the photo browser's interaction state between the grid and an IPhotoInteractionListener
 * host. That state is the root and current path, whether folders or a folder's photos are shown,
 * and the list of checked photos. The grid and the operation bar are looked up through the
 * listener during construction. List refreshes and data-change notices are passed back to the
 * listener. onCheckItem records a photo after its Selected flag has been set. onBackPressed undoes
 * the selection first and then leaves folder contents, before letting the caller handle back.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewInteractionHub {
    private static final String TAG = "PhotoViewInteractionHub";
    private IPhotoInteractionListener mPhotoViewListener;
    protected Context mContext;
    private FileViewInteractionHub.Mode mCurrentMode;
    private String mRoot;
    private ProgressDialog progressDialog;
    private boolean isDir = true;

    /**
     * Holds checked photos in the order they were checked. A non-empty list is what isInSelection
     * treats as being in selection.
     */
    private ArrayList<PhotoInfo> mCheckedPhotoList = new ArrayList<PhotoInfo>();

    private View mConfirmOperationBar;

    private GridView mPhotoGridView;

    private String mCurrentPath;

    private List<String> imagePathList = null;

    /**
     * Starts as true, so the grid begins on the folder overview.
     */
    private boolean isImageFolderView = true;

    public PhotoViewInteractionHub(IPhotoInteractionListener photoViewListener) {
        assert (photoViewListener != null);
        mPhotoViewListener = photoViewListener;

        // setup() runs before mContext is set. It needs only the listener, but showProgress and
        // clearSelection use mContext and cannot run before this constructor finishes.
        setup();
        mContext = mPhotoViewListener.getContext();
    }

    public void setRootPath(final String rootPath) {
        mRoot = rootPath;
        // Setting the root also resets the current path to it.
        mCurrentPath = rootPath;
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
    }

    public boolean isImageFolderView() {
        return isImageFolderView;
    }

    public void setImageFolderView(boolean isImageFolderView) {
        this.isImageFolderView = isImageFolderView;
    }

    public PhotoInfo getPhotoItem(final int position) {
        return this.mPhotoViewListener.getPhotoItem(position);
    }

    public boolean refreshPhotoList() {
        return mPhotoViewListener.onRefreshPhotoList();
    }

    private void showProgress(String info) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(info);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public boolean onBackPressed() {
        boolean result = true;
        LogUtil.d(TAG,"isImageFolderView:"+isImageFolderView);
        
        // Back first drops any selection, then leaves a folder's photos by reloading the list.
        // Only in the folder overview with nothing checked does it return false, so the caller can
        // handle back itself.
        if (isInSelection()) {
            clearSelection();
        } else if (!isImageFolderView) {
            refreshPhotoList();
        } else {
            result = false;
        }
        return result;
    }

    public boolean isInSelection() {
        return mCheckedPhotoList.size() > 0;
    }

    public void clearSelection() {
        if (mCheckedPhotoList.size() > 0) {
            for (PhotoInfo mPhotoInfo : mCheckedPhotoList) {
                if (mPhotoInfo != null) {
                    // Clears each flag and reports the deselection to the hosting activity. That
                    // activity must be a FileExplorerTabActivity, or the cast throws
                    // ClassCastException.
                    mPhotoInfo.Selected = false;
                    ((FileExplorerTabActivity) mContext)
                            .updateActionbarTitle(mPhotoInfo.Selected,
                                    mPhotoInfo.photoUri, null);
                }
            }
            // The list is emptied only after the loop, since clearing it while iterating would
            // throw ConcurrentModificationException. The listener then redraws the grid.
            mCheckedPhotoList.clear();
            mPhotoViewListener.onDataChanged();
        }
    }

    public boolean canShowCheckBox() {
        // Checkboxes may show only while the operation bar is not visible. This relies on
        // setupOperationPane having found the bar.
        return mConfirmOperationBar.getVisibility() != View.VISIBLE;
    }

    public ArrayList<PhotoInfo> getSelectedPhotoList() {
        // Returns the live list, not a copy, so any change the caller makes alters the selection.
        return mCheckedPhotoList;
    }

    public FileViewInteractionHub.Mode getMode() {
        return mCurrentMode;
    }

    public boolean onCheckItem(PhotoInfo photoInfo, View v) {
        // The caller must set Selected before calling. True appends the photo, false removes its
        // first equal entry, and the method always returns true.
        if (photoInfo.Selected) {
            mCheckedPhotoList.add(photoInfo);
        } else {
            mCheckedPhotoList.remove(photoInfo);
        }

        return true;
    }

    protected void setup() {
        // Both views come from the listener, so mPhotoViewListener must be assigned before this
        // runs.
        setupPhotoGridView();
        setupOperationPane();
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mPhotoViewListener
                .getViewById(R.id.moving_operation_bar);
    }

    private void setupPhotoGridView() {
        mPhotoGridView = (GridView) mPhotoViewListener.getViewById(R.id.photo_path_list);
        mPhotoGridView.setLongClickable(true);
        mPhotoGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    }

                });
    }

}
