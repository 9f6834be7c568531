/*
 * Asks NativeImageLoader for a 48dp square thumbnail by the file's category and sets it on the
 * view, either at once from a cached result or later through a callback. mPendingRequests records
 * the path each view last asked for; the callback applies a result only if its key still matches,
 * so recycled rows never get a stale image. The listener is told when an asynchronous load
 * finishes, even without a bitmap.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.zenlalio.coolshare.fileexplorer.FileCategoryHelper.FileCategory;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.HashMap;

/**
 * Loads the thumbnails of picture, video and apk files into image views through
 * NativeImageLoader. A view keeps only its latest request: a late result of an older or
 * cancelled one is dropped.
 */
public class FileIconLoader {

    public static interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view);
    }

    private Context mContext;
    private IconLoadFinishListener mListener;
    /**
     * Target size for every thumbnail, 48dp square in pixels.
     */
    private Point mPoint;

    /**
     * The path each view waits for.
     */
    private final HashMap<ImageView, String> mPendingRequests = new HashMap<ImageView, String>();

    public FileIconLoader(Context context, IconLoadFinishListener listener) {
        mContext = context;
        mListener = listener;
        int itemWidth = Utils.dip2px(context, 48);
        mPoint = new Point(itemWidth, itemWidth);
    }

    /**
     * True when a cached thumbnail was set at once; false when it is loading (the view gets it
     * later, then the listener is told) or the category has none.
     */
    public boolean loadIcon(final ImageView view, String path, long id, FileCategory cate) {
        // Replaces any older request for this view, so only the newest path counts.
        mPendingRequests.put(view, path);
        NativeImageLoader.NativeImageCallBack callBack = new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String key) {
                // A result for a path this view no longer waits for, after reuse or cancelRequest,
                // is dropped.
                if (!key.equals(mPendingRequests.get(view))) {
                    return;
                }
                // Cleared first, so a repeated callback for the same key does nothing.
                mPendingRequests.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                // Called even when the bitmap is null, so the caller learns the load ended.
                mListener.onIconLoadFinished(view);
            }
        };
        Bitmap bitmap = null;
        switch (cate) {
            case Picture:
                bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, callBack, false);
                break;
            case Video:
                bitmap = NativeImageLoader.getInstance().loadNativeVideoImage(path, mPoint, callBack);
                break;
            case Apk:
                bitmap = NativeImageLoader.getInstance().loadNativeApkImage(mContext, path, mPoint, callBack);
                break;
            default:
                // Categories without thumbnails leave nothing pending and return false.
                mPendingRequests.remove(view);
                return false;
        }
        if (bitmap != null) {
            // A cached bitmap is set at once; the request is cleared so a later callback is
            // ignored.
            mPendingRequests.remove(view);
            view.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * Any result still arriving for this view is then dropped by the key check.
     */
    public void cancelRequest(ImageView view) {
        mPendingRequests.remove(view);
    }
}
