/*
 * Both constructors ignore their arguments and keep no state, so creating an ImageLoader has no
 * effect.
 */
package com.zenlalio.coolshare.historyrecord;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Created by the photo and video list adapters, which load their thumbnails through
 * NativeImageLoader; nothing else of it is used.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public ImageLoader(Context context, ContentResolver resolver) {
    }
}
