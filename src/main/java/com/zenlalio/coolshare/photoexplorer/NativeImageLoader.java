/*
 * Every public load wraps its source in a Decoder and passes it, with a cache key, to load or
 * submit. load answers from the LRU cache or queues the decoder on the pool. The worker decodes,
 * caches any non-null result under the key, and always posts the callback to the main thread, even
 * when the result is null. The cache, pool and handler belong to the single instance, so path, id
 * and photo-id keys all share one cache.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.LruCache;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photo, video, apk and contact thumbnails off the main thread and keeps them in a memory
 * cache. Each load returns the cached bitmap at once, or null and later calls back on the main
 * thread with the key it was given (callers find their view by that key as its tag). A Point of
 * (0,0) means the bitmap is not scaled.
 */
public class NativeImageLoader {
    private static final String TAG = "NativeImageLoader";
    /**
     * Created eagerly when the class loads, so every caller gets the same cache and pool.
     */
    private static final NativeImageLoader mInstance = new NativeImageLoader();
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * At most two decodes run at once; later loads wait in the pool's queue.
     */
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker finished.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        public void onImageLoader(Bitmap bitmap, String path);
    }

    private interface Decoder {
        Bitmap decode() throws Exception;
    }

    private NativeImageLoader() {
        // An eighth of the heap, in KB.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // The budget and sizeOf both count KB. With a 64 MB heap limit, 67108864 / 1024 / 8 =
        // 8192, so about 8 MB of bitmaps fit before the least recently used ones are dropped.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer KB: a bitmap with 800 row bytes and 200 rows counts as 160000 / 1024 =
                // 156, and one under 1024 bytes counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * @param ignoreCache true loads the file again even when its bitmap is cached
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint,
            final NativeImageCallBack mCallBack, boolean ignoreCache) {
        Decoder decoder = new Decoder() {
            @Override
            public Bitmap decode() {
                // A zero in either dimension means decode at full size, the same rule scale uses.
                if (mPoint.x == 0 || mPoint.y == 0) {
                    return BitmapFactory.decodeFile(path);
                }
                return BitmapUtils.decodeSampledBitmapFromResource(path, mPoint.x, mPoint.y);
            }
        };
        // The cache is not read, and a fresh decode always runs and calls back.
        // addBitmapToMemoryCache keeps an existing entry, so the cache still holds the bitmap
        // stored earlier.
        if (ignoreCache) {
            submit(path, mCallBack, decoder);
            return null;
        }
        return load(path, mCallBack, decoder);
    }

    public Bitmap loadNativeApkImage(final Context context, final String apkPath, final Point mPoint,
            final NativeImageCallBack mCallBack) {
        // The apk path is the key, so each apk's icon is decoded once while it stays cached.
        return load(apkPath, mCallBack, new Decoder() {
            @Override
            public Bitmap decode() {
                return scale(Utils.drawable2Bitmap(Util.getApkIcon(context, apkPath)), mPoint);
            }
        });
    }

    public Bitmap loadNativeVideoImage(final String path, final Point mPoint,
            final NativeImageCallBack mCallBack) {
        return load(path, mCallBack, new Decoder() {
            @Override
            public Bitmap decode() {
                return scale(ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Video.Thumbnails.MINI_KIND), mPoint);
            }
        });
    }

    public Bitmap loadNativeVideoImage(final ContentResolver resolver, final String id,
            final Point mPoint, final NativeImageCallBack mCallBack) {
        // The id string is the key.
        return load(id, mCallBack, new Decoder() {
            @Override
            public Bitmap decode() {
                // A non-numeric id makes parseLong throw; submit catches that, and the callback
                // receives null.
                return scale(MediaStore.Video.Thumbnails.getThumbnail(resolver, Long.parseLong(id),
                        MediaStore.Video.Thumbnails.MINI_KIND, null), mPoint);
            }
        });
    }

    /**
     * The key is the photo id, which the callers use as the view tag.
     */
    public Bitmap loadNativeContactImage(final Context context, final long contactId,
            final String photoId, final Point mPoint, final NativeImageCallBack mCallBack) {
        return load(photoId, mCallBack, new Decoder() {
            @Override
            public Bitmap decode() throws Exception {
                InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                // With no photo the decoder returns null, so nothing is cached and the callback
                // gets null.
                if (is == null) {
                    return null;
                }
                // The stream is closed in finally, so it is released even when decoding throws.
                try {
                    return scale(BitmapFactory.decodeStream(is), mPoint);
                } finally {
                    is.close();
                }
            }
        });
    }

    /**
     * Returns the cached bitmap of key, or null after handing the decoding to the pool.
     */
    private Bitmap load(String key, NativeImageCallBack mCallBack, Decoder decoder) {
        // A hit returns at once and never calls back. A miss returns null and calls back later.
        // Two misses on the same key before the first decode finishes both queue a decode.
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap == null) {
            submit(key, mCallBack, decoder);
        }
        return bitmap;
    }

    private void submit(final String key, final NativeImageCallBack mCallBack, final Decoder decoder) {
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception from a decoder is logged and turned into a null result instead
                    // of ending the worker.
                    bitmap = decoder.decode();
                } catch (Exception e) {
                    LogUtil.d(TAG, "load " + key + " failed: " + e);
                }
                // Only successes are cached, so a failed key is decoded again on its next load.
                if (bitmap != null) {
                    addBitmapToMemoryCache(key, bitmap);
                }
                // A final copy is needed for the inner Runnable to read the result.
                final Bitmap result = bitmap;
                // The callback is posted for every submitted load, so mCallBack must not be null
                // or the main thread fails when the post runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onImageLoader(result, key);
                    }
                });
            }
        });
    }

    private static Bitmap scale(Bitmap bitmap, Point mPoint) {
        // extractThumbnail center-crops to exactly x by y, so a 640 by 480 frame with Point(100,
        // 100) becomes a 100 by 100 crop of the middle.
        if (bitmap == null || mPoint.x == 0 || mPoint.y == 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, mPoint.x, mPoint.y);
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key is kept, and a null key is never stored.
        if (key != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        // A null key always misses, so loads with a null key decode every time.
        return key == null ? null : mMemoryCache.get(key);
    }
}
