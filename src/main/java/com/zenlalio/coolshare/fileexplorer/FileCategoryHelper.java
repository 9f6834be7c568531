/*
 * Maps a path to a category by matching its extension against fixed per-category extension lists,
 * checked in a set order, with Other when none matches.
 */
package com.zenlalio.coolshare.fileexplorer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sorts a file into a category by its extension.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        Music, Video, Picture, Apk, CONTACT, Other
    }

    /**
     * LinkedHashMap keeps insertion order, so categories are tried Music, Video, Picture, Apk,
     * CONTACT, and the first filter containing the extension wins.
     */
    private static final Map<FileCategory, FilenameExtFilter> filters = new LinkedHashMap<FileCategory, FilenameExtFilter>();
    static {
        filters.put(FileCategory.Music, new FilenameExtFilter(new String[] {
                "mp3", "wma", "wav", "ogg", "oga", "m4a", "aac", "acc", "amr", "awb", "flac",
                "mid", "midi", "imy", "ota", "rtttl", "rtx", "smf", "xmf"
        }));
        filters.put(FileCategory.Video, new FilenameExtFilter(new String[] {
                "mp4", "3gp", "3gpp", "3g2", "3gpp2", "avi", "asf", "flv", "m4v", "mkv", "mov",
                "mpg", "mpeg", "rm", "rmvb", "webm", "wmv"
        }));
        filters.put(FileCategory.Picture, new FilenameExtFilter(new String[] {
                "jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp"
        }));
        filters.put(FileCategory.Apk, new FilenameExtFilter(new String[] {
                "apk"
        }));
        filters.put(FileCategory.CONTACT, new FilenameExtFilter(new String[] {
                "vcf"
        }));
    }

    /**
     * By the extension of path (a plain path or a Uri string): "a.MP3" gives Music, "a.vcf"
     * CONTACT, an unlisted or missing extension Other.
     */
    public static FileCategory getCategoryFromPath(String path) {
        // Only the extension is compared; the rest of the path plays no part.
        String ext = FilenameExtFilter.getFileExt(path);
        for (Map.Entry<FileCategory, FilenameExtFilter> entry : filters.entrySet()) {
            if (entry.getValue().contains(ext)) {
                return entry.getKey();
            }
        }
        // Other has no filter of its own, so it is reached only when every list misses.
        return FileCategory.Other;
    }
}
