/*
 * Plain holder for one image folder: its path, photo count, photo paths and a cover drawable.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ImageFolderInfo {
    public String imageFolderPath;
    public int photoCount = 0;
    public ArrayList<String> photoPathes = new ArrayList<String>();
    public Drawable coverPhoto;
}
