/*
 * Mutable record used two ways: as a folder summary (folderName, imageCounts, topImagePath, with
 * the first photo's Selected as the folder's selection) and as one photo (file path, name, size,
 * URI).
 */
package com.zenlalio.coolshare.photoexplorer;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class PhotoInfo {
    public String folderName;
    public boolean Selected;
    public boolean isDir;
    public String topImagePath;
    public int imageCounts;
    public String imageFolderPath;
    public int photoCount = 0;
    public ArrayList<String> photoPathes = new ArrayList<String>();
    public Bitmap photoImage;
    public long photoSize;
    public Uri photoUri;
    public String photoName;
}
