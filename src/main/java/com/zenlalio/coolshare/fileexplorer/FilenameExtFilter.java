/*
 * Stores a set of lower-cased extensions so membership tests ignore case. It also gives a static
 * helper that lower-cases a file name's extension before such a test.
 */
package com.zenlalio.coolshare.fileexplorer;

import java.util.HashSet;

/**
 * Tells whether an extension is one of the given ones (case ignored).
 */
public class FilenameExtFilter {

    private HashSet<String> mExts = new HashSet<String>();

    /**
     * exts may be null (no extension of its own).
     */
    public FilenameExtFilter(String[] exts) {
        if (exts != null) {
            for (String ext : exts) {
                // Each entry is lower-cased once here, so contains only lower-cases its argument;
                // a null entry in the array throws NullPointerException.
                mExts.add(ext.toLowerCase());
            }
        }
    }

    public boolean contains(String ext) {
        return mExts.contains(ext.toLowerCase());
    }

    /**
     * Lower-cased text after the last '.', "" when there is none.
     */
    public static String getFileExt(String filename) {
        return Util.getExtFromFilename(filename).toLowerCase();
    }
}
