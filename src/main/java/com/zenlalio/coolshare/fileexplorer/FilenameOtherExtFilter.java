package com.zenlalio.coolshare.fileexplorer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The filter which selects files which extension name don't match the given
 * file ext.
 */
public class FilenameOtherExtFilter extends FilenameExtFilter {

    private HashSet<FilenameExtFilter> mExts;

    public FilenameOtherExtFilter(FilenameExtFilter[] exts) {
        // Holds no extensions of its own; matching depends only on the wrapped filters.
        super(null);
        mExts = new HashSet<FilenameExtFilter>();
        mExts.addAll(Arrays.asList(exts));
    }

    @Override
    public boolean contains(String ext) {
        // Returns true only when no wrapped filter accepts ext. An empty array therefore accepts
        // every extension.
        for (FilenameExtFilter f : mExts) {
            if (f.contains(ext)) {
                return false;
            }
        }
        return true;
    }
}
