/*
 * Plain mutable data for one row of the file list, filled by Util.GetFileInfo and read by the
 * fragment and adapter.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.net.Uri;

/**
 * One file or folder of the file tab. Selected follows the row's checkbox; fileUri is the
 * file:// Uri used as the selection key of a file (a folder is keyed by its plain path).
 */
public class FileInfo {

    public String fileName;

    public String filePath;

    public long fileSize;

    /**
     * Decides the sort group (folders first), whether a tap opens the entry, and which selection
     * key it uses.
     */
    public boolean IsDir;

    /**
     * Number of entries of a folder.
     */
    public int Count;

    public long ModifiedDate;

    public boolean Selected;

    public Uri fileUri;

    /**
     * MediaStore id, 0 when unknown.
     */
    public long dbId;
}
