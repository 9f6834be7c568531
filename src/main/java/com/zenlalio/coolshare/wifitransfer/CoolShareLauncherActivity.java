/*
 * Receives another app's share intent and turns each shared item into a SelectedContent entry in a
 * static map keyed by Uri. It then launches MainActivity with that map in a Bundle, clears the map
 * and finishes. A single item is routed by its URI scheme and MIME type. A file path for an image,
 * a video or non-AAC audio is first turned into a MediaStore content Uri by looking up the _ID
 * whose DATA column equals that path, and the matching handler then queries that Uri for the name,
 * size and Uri. A multiple share is routed by MIME prefix or, for any other type, by the category
 * derived from each path.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenlalio.coolshare.audioexplorer.AudioFragment;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileCategoryHelper;
import com.zenlalio.coolshare.fileexplorer.FileInfo;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.videoexplorer.VideoFragment;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CoolShareLauncherActivity extends Activity {
    private static final String TAG = "CoolShareLauncherActivity";
    /**
     * Static, so it is shared by every instance of this activity. Entries are keyed by the Uri
     * given to the handler, so a repeated Uri, or several cursor rows for one Uri, leave only the
     * last entry.
     */
    private static HashMap<Uri, SelectedContent> mSelectMap = new HashMap<Uri, SelectedContent>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        LogUtil.d(TAG, "type = " + type);
        // Entries are added only for ACTION_SEND or ACTION_SEND_MULTIPLE with a non-null type; any
        // other intent still launches MainActivity, with nothing added in this pass.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A missing stream gives a null scheme, which matches neither branch, so nothing is
            // added.
            String scheme = uri != null ? uri.getScheme() : null;
            if ("file".equals(scheme)) {
                String filePath = uri.getEncodedPath();
                // The encoded path keeps percent escapes, so it is decoded into a plain filesystem
                // path, e.g. "/sdcard/My%20Song.mp3" becomes "/sdcard/My Song.mp3".
                filePath = Uri.decode(filePath);
                if (type.startsWith("image/")) {
                    uri = getImageContentUri(this, filePath);
                    handleSendImage(uri);
                } else if (type.startsWith("video/")) {
                    uri = getVideoContentUri(this, filePath);
                    handleSendVideo(uri);
                } else if (type.startsWith("audio/")) {
                    if (type.startsWith("audio/aac")) {
                        handleSendFile(filePath, Uri.parse("file://" + filePath),
                                SelectedContent.TYPE_DOCUMENTS);
                    } else {
                        uri = getAudioContentUri(this, filePath);
                        handleSendAudio(uri);
                    }
                } else if (type.startsWith("text/plain")) {
                    handleSendFile(filePath, Uri.parse("file://" + filePath),
                            SelectedContent.TYPE_DOCUMENTS);
                } else if (type.startsWith("application/vnd.android.package-archive")) {
                    handleSendFile(filePath, Uri.parse("file://" + filePath),
                            SelectedContent.TYPE_APPLICATIONS);
                } else if (type.startsWith("text/x-vcard")) {
                    handleSendFile(filePath, Uri.parse("file://" + filePath),
                            SelectedContent.TYPE_CONTACTS);
                }
            } else if ("content".equals(scheme)) {
                if (type.startsWith("image/")) {
                    handleSendImage(uri);
                } else if (type.startsWith("video/")) {
                    handleSendVideo(uri);
                } else if (type.startsWith("audio/")) {
                    handleSendAudio(uri);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images
                                                  // being sent
            } else if (type.startsWith("video/")) {
                handleSendMultipleVideos(intent);
            } else if (type.startsWith("audio/")) {
                handleSendMultipleAudios(intent);
            } else {
                handleSendMultipleFiles(intent);
            }
        }
        Intent intentSend = new Intent(CoolShareLauncherActivity.this, MainActivity.class);
        intentSend.putExtra("from_which_activity", "FileExplorerTabActivity");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selected_file", mSelectMap);
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 2;
        intentSend.putExtras(mBundle);
        startActivity(intentSend);
        // Cleared after launching, so the next share starts with an empty map.
        mSelectMap.clear();
        LogUtil.d(TAG, "mSlectedMap is cleared");
        finish();
    }

    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String extraTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    private void handleSendImage(Uri u) {
        if (u != null) {
            ContentResolver mContentResolver = getContentResolver();
            // Only JPEG and PNG rows match, so any other image type yields no rows and adds
            // nothing.
            Cursor mCursor = mContentResolver.query(u, null, "mime_type=? or mime_type=?",
                    new String[] {
                            "image/jpeg", "image/png"
                    }, null);
            // A provider may answer with no cursor at all; nothing is added then.
            if (mCursor == null) {
                return;
            }
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex("_data"));
                SelectedContent mSelectedContent = new SelectedContent();
                mSelectedContent.contentType = SelectedContent.TYPE_PICTURES;
                // The name is everything after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives
                // "a.jpg"; File.length() gives 0 if no file exists at that path.
                mSelectedContent.contentName = path.substring(path.lastIndexOf('/') + 1);
                mSelectedContent.contentSize = new File(path).length();
                mSelectedContent.contentUri = Uri.parse("file://" + path).toString();
                mSelectMap.put(u, mSelectedContent);
            }
            mCursor.close();
        }
    }

    private void handleSendVideo(Uri u) {
        if (u != null) {
            ContentResolver cr = this.getContentResolver();

            Cursor resultCursor = cr.query(u, VideoFragment.VIDEOS_PROJECTION, null, null, null);
            // A null or empty cursor adds nothing.
            if (resultCursor != null && resultCursor.getCount() != 0) {
                while (resultCursor.moveToNext()) {
                    // Util.getVideoInfo builds the name, size and Uri from the cursor's current
                    // row.
                    VideoInfo lVideoInfo = Util.getVideoInfo(cr, resultCursor);
                    SelectedContent mSelectedContent = new SelectedContent();
                    mSelectedContent.contentType = SelectedContent.TYPE_VIDEOS;
                    mSelectedContent.contentName = lVideoInfo.videoName;
                    mSelectedContent.contentSize = lVideoInfo.videoSize;
                    mSelectedContent.contentUri = lVideoInfo.videoUri.toString();
                    mSelectMap.put(u, mSelectedContent);
                }
                resultCursor.close();
            }
        }
    }

    /**
     * Resolves the path with getCanonicalPath, which removes ".." segments and follows symlinks,
     * and then tests whether it is the app's data directory or lies inside it. Appending the
     * separator keeps a sibling such as "/data/data/app2" from matching "/data/data/app". A null
     * path gives false. If canonicalisation throws, the result is true, so the file is treated as
     * inside and rejected.
     */
    private boolean isInAppDataDir(String filePath) {
        if (filePath == null) {
            return false;
        }
        try {
            String canonical = new File(filePath).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void handleSendFile(String filePath, Uri u, int type) {
        // Nothing is added for a file that resolves into this app's own data directory.
        if (u != null && !isInAppDataDir(filePath)) {
            FileInfo lFileInfo = Util.GetFileInfo(filePath);
            SelectedContent mSelectedContent = new SelectedContent();
            mSelectedContent.contentType = type;
            mSelectedContent.contentName = lFileInfo.fileName;
            mSelectedContent.contentSize = lFileInfo.fileSize;
            mSelectedContent.contentUri = u.toString();
            mSelectMap.put(u, mSelectedContent);
        }
    }

    private void handleSendAudio(Uri u) {

        LogUtil.d(TAG, "audio uri:" + u.toString());
        if (u != null) {
            ContentResolver cr = this.getContentResolver();

            Cursor resultCursor = cr.query(u, AudioFragment.AUDIOS_PROJECTION, null, null, null);
            if (resultCursor != null && resultCursor.getCount() != 0) {
                while (resultCursor.moveToNext()) {
                    // Util.getAudioInfo builds the name, size and Uri from the cursor's current
                    // row.
                    AudioInfo lAudioInfo = Util.getAudioInfo(cr, resultCursor);
                    SelectedContent mSelectedContent = new SelectedContent();
                    mSelectedContent.contentType = SelectedContent.TYPE_MUSIC;
                    mSelectedContent.contentName = lAudioInfo.audioName;
                    mSelectedContent.contentSize = lAudioInfo.audioSize;
                    mSelectedContent.contentUri = lAudioInfo.audioUri.toString();
                    mSelectMap.put(u, mSelectedContent);
                }
                resultCursor.close();
            }
        }
    }

    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri u : imageUris) {
                String path = u.getEncodedPath();
                path = Uri.decode(path);
                if (u.toString().startsWith("content://")) {
                    handleSendImage(u);
                } else {
                    u = getImageContentUri(this, path);
                    handleSendImage(u);
                }
            }
        }
    }

    private void handleSendMultipleVideos(Intent intent) {
        ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (videoUris != null) {
            for (Uri u : videoUris) {
                String path = u.getEncodedPath();
                path = Uri.decode(path);
                if (u.toString().startsWith("content://")) {
                    handleSendVideo(u);
                } else {
                    u = getVideoContentUri(this, path);
                    handleSendVideo(u);
                }
            }
        }
    }

    private void handleSendMultipleAudios(Intent intent) {
        ArrayList<Uri> audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (audioUris != null) {
            for (Uri u : audioUris) {
                String path = u.getEncodedPath();
                path = Uri.decode(path);
                if (u.toString().startsWith("content://")) {
                    handleSendAudio(u);
                } else {
                    u = getAudioContentUri(this, path);
                    handleSendAudio(u);
                }
            }
        }
    }

    private void handleSendMultipleFiles(Intent intent) {
        ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (fileUris != null) {
            for (Uri u : fileUris) {
                String path = u.getEncodedPath();
                path = Uri.decode(path);
                // The category comes from FileCategoryHelper using only the decoded path; the
                // intent's MIME type is not consulted.
                FileCategoryHelper.FileCategory type = FileCategoryHelper.getCategoryFromPath(path);
                switch (type) {
                    case Music:
                        u = getAudioContentUri(this, path);
                        handleSendAudio(u);
                        break;
                    case Video:
                        u = getVideoContentUri(this, path);
                        handleSendVideo(u);
                        break;
                    case Picture:
                        u = getImageContentUri(this, path);
                        handleSendImage(u);
                        break;
                    case Apk:
                        // APK, contact and default entries keep the Uri as it was shared; only the
                        // media categories are swapped for MediaStore Uris.
                        handleSendFile(path, u,
                                SelectedContent.TYPE_APPLICATIONS);
                        break;
                    case CONTACT:
                        handleSendFile(path, u,
                                SelectedContent.TYPE_CONTACTS);
                        break;
                    default:
                        handleSendFile(path, u,
                                SelectedContent.TYPE_DOCUMENTS);
                }
            }
        }
    }

    private Uri getImageContentUri(Context context, String imagePath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                    imagePath
                }, null);
        int id = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cursor.close();
        }
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
    }

    /**
     * Same lookup as for images but against the external audio table, again falling back to id 0
     * when no row matches.
     */
    private Uri getAudioContentUri(Context context, String audioPath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Audio.Media._ID
                },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] {
                    audioPath
                }, null);
        int id = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cursor.close();
        }
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
    }

    /**
     * Same lookup as for images but against the external video table, again falling back to id 0
     * when no row matches.
     */
    private Uri getVideoContentUri(Context context, String videoPath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Video.Media._ID
                }, MediaStore.Video.Media.DATA + "=? ",
                new String[] {
                    videoPath
                }, null);
        int id = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cursor.close();
        }
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
    }

}
