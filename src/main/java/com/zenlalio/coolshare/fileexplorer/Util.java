/*
 * Stateless static helpers used across the tabs. They format sizes, dates and durations for list
 * rows, turn paths into FileInfo records, and read one MediaStore or PackageManager row into the
 * AudioInfo, VideoInfo and AppInfo records that get sent. Contacts take a detour: getContactInfo
 * first writes the contact to a .vcf file through composerToVCard and then describes that file, so
 * its Uri and size reflect the write that just finished. Nothing is cached, so each call goes to
 * the disk, the content provider or the package manager again.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.android.backup.vcard.VCardComposer;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared by the content tabs, the transfer threads and the history screen.
 */
public class Util {

    /**
     * Byte count for display: 512 gives "512 B", 1536 gives "1.5 KB", 150 MB gives "150 MB".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        // Units change at exact powers of 1024. Below 100 units one decimal is kept: 99.5 MB shows
        // as "99.5 MB", but 150.4 MB shows as "150 MB". GB always keeps one decimal, and
        // String.format uses the default locale, so the decimal mark may be a comma.
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Date and time in the user's formats, e.g. "1/2/2024 10:30".
     */
    public static String formatDateString(Context context, long time) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /**
     * Sets the text of the TextView with the given id inside view; false when there is none.
     */
    public static boolean setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView == null)
            return false;

        textView.setText(text);
        return true;
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String convertDuration(long duration) {
        // Integer division drops the sub-second part: 3725000 ms is 3725 s, giving hours 1,
        // minutes 125/60 = 2 and seconds 5, so the result is "1:02:05"; 65000 ms gives "1:05".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The text after the last '.', or "" when the name has none.
     */
    public static String getExtFromFilename(String filename) {
        // Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia" and "name."
        // gives "". The input should be a bare name, because a dot in a folder of a full path
        // would be taken too.
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    /**
     * Sum of the lengths of all files below dir (the length of dir itself when it is a file).
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        // listFiles returns null both for a plain file and for a folder that can't be read; the
        // first yields its length, the second counts as 0.
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.isFile() ? dir.length() : 0;
        }
        for (File f : files) {
            // Recurses into every subfolder, so the cost and the stack depth grow with the size
            // and depth of the tree.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static boolean isSDCardReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * One row of a MediaStore audio query with the columns of AudioFragment.AUDIOS_PROJECTION.
     */
    public static AudioInfo getAudioInfo(ContentResolver cr, Cursor cursor) {
        AudioInfo lAudioInfo = new AudioInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // query's projection must contain all five columns read here.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        lAudioInfo.audioId = String.valueOf(id);
        lAudioInfo.audioName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        lAudioInfo.audioArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        lAudioInfo.audioSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        // The Uri is rebuilt from the row id under the external audio table rather than read from
        // the cursor.
        lAudioInfo.audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        return lAudioInfo;
    }

    /**
     * One row of a MediaStore video query with the columns of VideoFragment.VIDEOS_PROJECTION;
     * videoUri is content://media/external/video/media/<id>.
     */
    public static VideoInfo getVideoInfo(ContentResolver cr, Cursor cursor) {
        VideoInfo lVideoInfo = new VideoInfo();
        lVideoInfo.videoId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
        lVideoInfo.videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
        lVideoInfo.videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
        lVideoInfo.videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
        lVideoInfo.videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lVideoInfo.videoId);
        return lVideoInfo;
    }

    /**
     * An installed app as sent: its apk (sourceDir) as a file:// Uri, label and version.
     */
    public static AppInfo getAppInfo(Activity activity, PackageInfo packageInfo) {
        PackageManager pm = activity.getPackageManager();
        AppInfo lAppInfo = new AppInfo();
        lAppInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
        // sourceDir is the path of the installed base apk; getApplicationInfo later matches Uris
        // built from it.
        lAppInfo.appDir = packageInfo.applicationInfo.sourceDir;
        lAppInfo.appUri = Uri.fromFile(new File(lAppInfo.appDir));
        lAppInfo.versionName = packageInfo.versionName;
        return lAppInfo;
    }

    /**
     * The icon inside the apk at apkPath; the generic apk icon when the file can't be read as one.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An archive that isn't installed comes back without resource paths, so both are set
            // to the apk before loadIcon can read the icon out of it.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                // A very large icon can exhaust memory; the error is logged, and the code falls
                // through to the generic icon.
                LogUtil.d(e);
            }
        }
        return context.getResources().getDrawable(R.drawable.file_icon_apk);
    }

    /**
     * The app whose apk the Uri (file:// of its sourceDir, as getAppInfo makes it) points at:
     * the installed app with that apk, else the apk file's own package info; null if neither.
     */
    public static ApplicationInfo getApplicationInfo(Uri apkUri) {
        String apkPath = apkUri.getPath();
        // The context comes from ActivityThread.currentApplication(), so no caller has to pass
        // one.
        PackageManager pm = ActivityThread.currentApplication().getPackageManager();
        // Scans every installed application, so the cost is linear in their number. An apk copied
        // elsewhere doesn't match any sourceDir and takes the archive route below.
        for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
            if (apkPath.equals(appInfo.sourceDir)) {
                return appInfo;
            }
        }
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.applicationInfo;
    }

    /**
     * The _data path of a content:// Uri, null when the provider has none.
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String filePath = null;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(filePathColumn[0]);
            // A missing _data column gives index -1, and an empty result makes moveToFirst false;
            // both leave null. Only the first row is read.
            if (index != -1 && cursor.moveToFirst()) {
                filePath = cursor.getString(index);
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * The file or folder at filePath; null when it doesn't exist. A folder's Count is its number
     * of entries.
     */
    public static FileInfo GetFileInfo(String filePath) {
        File lFile = new File(filePath);
        if (!lFile.exists())
            return null;

        FileInfo lFileInfo = new FileInfo();
        lFileInfo.fileName = lFile.getName();
        lFileInfo.filePath = filePath;
        lFileInfo.ModifiedDate = lFile.lastModified();
        lFileInfo.IsDir = lFile.isDirectory();
        lFileInfo.fileUri = Uri.fromFile(lFile);
        if (lFileInfo.IsDir) {
            String[] entries = lFile.list();
            // list() returns null for a folder that can't be read, which is counted as 0 entries.
            // fileSize is set only for files.
            lFileInfo.Count = entries == null ? 0 : entries.length;
        } else {
            lFileInfo.fileSize = lFile.length();
        }
        return lFileInfo;
    }

    /**
     * Writes the vCards of the contacts with these ids into the file at path (replacing it)
     * through VCardComposer: init, createOneEntry until isAfterLast, terminate. No file is written
     * when none of the contacts is found.
     */
    public static void composerToVCard(Context context, List<Long> contactIds, String path) {
        StringBuilder selection = new StringBuilder(ContactsContract.Contacts._ID + " in (");
        String[] selectionArgs = new String[contactIds.size()];
        // Builds one placeholder per id: ids 4, 9 and 12 give "_id in (?,?,?)" with arguments "4",
        // "9" and "12", so no id text is placed in the SQL itself.
        for (int i = 0; i < selectionArgs.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            selectionArgs[i] = String.valueOf(contactIds.get(i));
        }
        selection.append(")");
        VCardComposer composer = new VCardComposer(context);
        Writer writer = null;
        try {
            // The file is opened only after init succeeds, which is why a failed init leaves any
            // existing file at path untouched.
            if (!composer.init(selection.toString(), selectionArgs)) {
                return;
            }
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            // Each createOneEntry call consumes one contact, and the entries are written back to
            // back in UTF-8 until the composer passes its last row.
            while (!composer.isAfterLast()) {
                writer.write(composer.createOneEntry());
            }
        } catch (IOException e) {
            LogUtil.d(e);
        } finally {
            // terminate runs on every exit after construction, including the early return and an
            // IOException. The writer is closed only if it was opened.
            composer.terminate();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.d(e);
                }
            }
        }
    }

    /**
     * The contact on the cursor's row (columns of ContactFragment.CONTACTS_PROJECTION: id at 0,
     * name at 3), written by composerToVCard as <external storage>/<name><id>.vcf, the file the
     * picker uses too: contactUri is that file, contactSize its length.
     */
    public static ContactInfo getContactInfo(Activity activity, ContentResolver cr, Cursor cursor) {
        ContactInfo lContactInfo = new ContactInfo();
        lContactInfo.contactId = cursor.getLong(0);
        lContactInfo.contactName = cursor.getString(3);
        // The name and id are joined with no separator: contact "Ann" with id 12 becomes
        // Ann12.vcf. The id suffix keeps two contacts with the same name apart.
        File file = new File(Environment.getExternalStorageDirectory(),
                lContactInfo.contactName + lContactInfo.contactId + ".vcf");
        // The vCard is rewritten on every call, on the caller's thread, before the Uri and size
        // are filled in.
        composerToVCard(activity, Collections.singletonList(lContactInfo.contactId), file.getPath());
        lContactInfo.contactUri = Uri.parse("file://" + file.getPath());
        // length() is 0 when no file exists, for example when the contact wasn't found.
        lContactInfo.contactSize = file.length();
        return lContactInfo;
    }
}
