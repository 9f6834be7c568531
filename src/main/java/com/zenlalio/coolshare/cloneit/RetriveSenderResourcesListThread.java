/*
 * Collects the sender's contacts, user-installed apps, audio, video and jpeg/png images through
 * the activity's ContentResolver and PackageManager, and turns each row into a SelectedContent in
 * mResourcesMap under its Uri. The collectors run one after another on this thread and share only
 * that map, so a later entry with an equal Uri replaces an earlier one. After all of them return,
 * the filled map, the same socket and both handlers go to a new SendMessageCloneitThread, so the
 * list is sent only once every query has finished.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.zenlalio.coolshare.appexplorer.AppInfo;
import com.zenlalio.coolshare.audioexplorer.AudioFragment;
import com.zenlalio.coolshare.audioexplorer.AudioInfo;
import com.zenlalio.coolshare.contactexplorer.ContactFragment;
import com.zenlalio.coolshare.contactexplorer.ContactInfo;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.videoexplorer.VideoFragment;
import com.zenlalio.coolshare.videoexplorer.VideoInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gathers the sender's shareable items into one map keyed by content URI, then hands it to
 * SendMessageCloneitThread on the same socket. Type codes set here are 1 contact, 2 app, 3 photo,
 * 4 audio and 5 video. SendMessageCloneitThread writes its extra fields by these codes.
 */
public class RetriveSenderResourcesListThread implements Runnable {
    private static final String TAG = "RetriveSenderResourcesListThread";

    private Socket socket = null;
    private Handler handler;
    private Handler globalProgressHandler;
    private Activity mActivity;
    
    private OutputStream outStream = null;  
    private InputStream inStream = null;  
    
    /**
     * Filled by the collectors in run and handed on as is, so nothing here may change it after the
     * send thread starts.
     */
    private HashMap<Uri, SelectedContent> mResourcesMap = new HashMap<Uri, SelectedContent>();

    public RetriveSenderResourcesListThread(Socket socket, Activity activity, Handler handler,
            Handler globalProgressHandler) {
        this.socket = socket;
        this.mActivity = activity;
        this.handler = handler;
        this.globalProgressHandler = globalProgressHandler;
    }

    @Override
    public void run() {
        ContentResolver cr = mActivity.getContentResolver();
        // Each collector only adds to mResourcesMap, and a HashMap keeps no insertion order, so
        // this calling order does not set the order in which items are later written.
        getContactsList(cr);
        getAppsList();
        getAudiosList(cr);
        getVideosList(cr);
        getPhotosList(cr);
        getMsgsList();
        getMultiMediaMsgsList();
        // Started only after every collector has returned, so the peer gets the whole list in one
        // message; the null fills the UserInfo argument.
        new Thread(new SendMessageCloneitThread(socket, mActivity, mResourcesMap, null, handler, globalProgressHandler))
        .start();
    }

    /**
     * The phone query gives one row per number, so a contact with two numbers arrives twice.
     * contactIdSet keeps the first row and skips the rest: for id 7 with two rows, the first is
     * stored and 7 is added to the set, and the second row finds 7 and is dropped.
     */
    private void getContactsList(ContentResolver cr) {
        Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactFragment.CONTACTS_PROJECTION, null, null, null);
        Set<Long> contactIdSet = new HashSet<Long>();
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                ContactInfo lContactInfo = Util.getContactInfo(mActivity, cr, phoneCursor);
                SelectedContent mSelectedContent = new SelectedContent();
                mSelectedContent.contentName = lContactInfo.contactName;
                mSelectedContent.contentType = SelectedContent.TYPE_CONTACTS;
                mSelectedContent.contentSize = lContactInfo.contactSize;
                mSelectedContent.contentUri = lContactInfo.contactUri.toString();
                // The id from column 0 has to be set before the check, because the check compares
                // it with the ids already kept.
                lContactInfo.contactId = phoneCursor.getLong(0);
                // a contact with several numbers is listed only once
                if (!contactIdSet.contains(lContactInfo.contactId)) {
                    lContactInfo.contactPhone = phoneCursor.getString(2);
                    // Column 3 replaces the name that Util.getContactInfo filled in above, so the
                    // listed name comes from this row.
                    mSelectedContent.contentName = phoneCursor.getString(3);
                    String photoId = phoneCursor.getString(4);
                    if (photoId != null) {
                        // Parsed only when the column is non-null; text that is not a number makes
                        // Long.valueOf throw and ends the run.
                        lContactInfo.photoId = Long.valueOf(photoId);
                    }
                    if (mSelectedContent != null) {
                        mResourcesMap.put(lContactInfo.contactUri, mSelectedContent);
                        contactIdSet.add(lContactInfo.contactId);
                    }
                }
            }
            phoneCursor.close();
        }
    }

    private void getAppsList() {
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            // A package is kept only when the FLAG_SYSTEM bit is clear, which means the AND gives
            // zero.
            if ((packages.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo lAppInfo = Util.getAppInfo(mActivity, packages.get(i));

                SelectedContent mSelectedContent = new SelectedContent();
                mSelectedContent.contentName = lAppInfo.appName;
                mSelectedContent.contentType = SelectedContent.TYPE_APPLICATIONS;
                mSelectedContent.contentUri = lAppInfo.appUri.toString();
                mSelectedContent.diffField = lAppInfo.versionName;
                mSelectedContent.imageFiled = lAppInfo.appDir;

                // The size is what available() reports on a stream opened from the app's Uri. If
                // opening or reading fails, the stack trace is printed and the entry is still
                // stored without a size set here.
                try {
                    ContentResolver cr = mActivity.getApplicationContext().getContentResolver();
                    InputStream is = cr.openInputStream(lAppInfo.appUri);
                    mSelectedContent.contentSize = is.available();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lAppInfo != null) {
                    mResourcesMap.put(lAppInfo.appUri, mSelectedContent);
                }
            }
        }
    }

    /**
     * Rows come sorted by display name, but the map drops that order. The artist goes into
     * diffField, which SendMessageCloneitThread writes for music items.
     */
    private void getAudiosList(ContentResolver cr) {
        Cursor resultCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AudioFragment.AUDIOS_PROJECTION, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                AudioInfo lAudioInfo = Util.getAudioInfo(cr, resultCursor);
                SelectedContent mSelectedContent = new SelectedContent();
                mSelectedContent.contentName = lAudioInfo.audioName;
                mSelectedContent.contentType = SelectedContent.TYPE_MUSIC;
                mSelectedContent.contentSize = lAudioInfo.audioSize;
                mSelectedContent.contentUri = lAudioInfo.audioUri.toString();
                mSelectedContent.diffField = lAudioInfo.audioArtist;
                mResourcesMap.put(lAudioInfo.audioUri, mSelectedContent);
            }
            resultCursor.close();
        }
    }

    private void getVideosList(ContentResolver cr) {
        Cursor resultCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoFragment.VIDEOS_PROJECTION, null, null, MediaStore.Video.Media.DISPLAY_NAME);
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                VideoInfo lVideoInfo = Util.getVideoInfo(cr, resultCursor);
                SelectedContent mSelectedContent = new SelectedContent();
                mSelectedContent.contentName = lVideoInfo.videoName;
                mSelectedContent.contentType = SelectedContent.TYPE_VIDEOS;
                mSelectedContent.contentSize = lVideoInfo.videoSize;
                mSelectedContent.contentUri = lVideoInfo.videoUri.toString();
                // The duration and id are stored as strings in the two fields that
                // SendMessageCloneitThread writes for videos.
                mSelectedContent.diffField = String.valueOf(lVideoInfo.videoDuration);
                mSelectedContent.imageFiled = String.valueOf(lVideoInfo.videoId);
                mResourcesMap.put(lVideoInfo.videoUri, mSelectedContent);
            }
            resultCursor.close();
        }
    }

    /** The picker's jpeg and png rows, each as its file:// Uri (as PhotoCloneFragment reads it) and file length. */
    private void getPhotosList(ContentResolver cr) {
        // The projection is null, so every column comes back and DATA can be found by name. The
        // two placeholders are bound to the jpeg and png MIME types.
        Cursor resultCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" }, null);
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                String path = resultCursor.getString(resultCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                SelectedContent mSelectedContent = new SelectedContent();
                // The name is the part after the last '/': "/sdcard/DCIM/a.jpg" gives "a.jpg". A
                // path with no '/' gives -1 + 1 = 0, so the whole path is used.
                mSelectedContent.contentName = path.substring(path.lastIndexOf('/') + 1);
                mSelectedContent.contentType = SelectedContent.TYPE_PICTURES;
                mSelectedContent.contentSize = new File(path).length();
                mSelectedContent.contentUri = "file://" + path;
                // The key is parsed from the same string stored in contentUri, so
                // SendContentCloneitThread's lookup by Uri.parse(contentUri) finds this entry.
                mResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
            }
            resultCursor.close();
        }
    }

    private void getMsgsList() {
        
    }

    private void getMultiMediaMsgsList() {
        
    }
}
