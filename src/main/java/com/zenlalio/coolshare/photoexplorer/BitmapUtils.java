/*
 * Decodes an image file in two passes so that a large photo isn't loaded at full size only to be
 * shown small.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the image file at path, sampled down by a power of two while both sides stay at
     * least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. For a 4000x3000 photo and a 300x300 request, the
        // halvings 2000x1500, 1000x750 and 500x375 all fit, and 250x187 doesn't, so inSampleSize
        // becomes 8 and the result is 500x375.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // A zero or negative request decodes at full size. If the file can't be read, outWidth and
        // outHeight are not a usable size, the loop doesn't run, and the second decode returns
        // null.
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
