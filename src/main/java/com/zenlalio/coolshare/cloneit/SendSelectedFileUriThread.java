/*
 * Writes the receiver's selection to the peer in one block while holding the socket's monitor.
 * Other writers that synchronize on the same socket therefore cannot interleave bytes with it. In
 * category mode the flags follow mSelectedCategoryMap's insertion order, so the peer matches each
 * flag to a category by position. In file mode the URIs keep the list order. After a successful
 * write the socket stays open; it is closed only when an IOException occurs.
 */
package com.zenlalio.coolshare.cloneit;

import android.net.Uri;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Sends the user's choice: type byte 4, then either mode 1 with one flag byte per category, or
 * mode 2 with a 4-byte count and UTF-8 URIs, each after a 4-byte length. Modes match
 * case-insensitively, and any other mode sends only the type byte.
 */
public class SendSelectedFileUriThread implements Runnable {
    private static final String TAG = "SendSelectedFileUriThread";
    private OutputStream outStream;
    private Socket socket;
    private HashMap<Uri, SelectedContent> mSelectedMap;
    private String whichMode;
    private LinkedHashMap<Integer, Integer> mSelectedCategoryMap;
    private List<String> mSelectedUriList;

    /**
     * Only the collection used by the chosen mode is read, so the other one may be null.
     */
    public SendSelectedFileUriThread(Socket socket, String whichMode,
            LinkedHashMap<Integer, Integer> mSelectedCategoryMap, List<String> mSelectedUriList) {
        this.socket = socket;
        this.whichMode = whichMode;
        this.mSelectedCategoryMap = mSelectedCategoryMap;
        this.mSelectedUriList = mSelectedUriList;
    }

    public void run() {
        LogUtil.d(TAG, "Be ready to send message.");
        try {
            // waits for any icon request being written on the same socket
            synchronized (socket) {
                outStream = socket.getOutputStream();
                // request type: selection follows
                outStream.write(WifiHelper.MESSAGE_FILE_URI);
                LogUtil.d(TAG, "whichMode:" + whichMode);
                if ("BATCH_SELECT_CATEGORY".equalsIgnoreCase(whichMode)) {
                    // The mode byte comes from WifiHelper.BATCH_SELECT_CATEGORY, while the file
                    // mode below writes a literal 2.
                    outStream.write(WifiHelper.BATCH_SELECT_CATEGORY);
                    for (int isSelected : mSelectedCategoryMap.values()) {
                        LogUtil.d(TAG, "isSelected:" + isSelected);
                        // Each value sends only its low 8 bits: 1 goes out as 1, but 256 would go
                        // out as 0.
                        outStream.write(isSelected & 0xFF);
                    }
                } else if ("RANDOM_SELECT_FILE".equalsIgnoreCase(whichMode)) {
                    outStream.write(2);
                    // An empty list sends a count of 0 and no URIs.
                    int filecount = mSelectedUriList.size();
                    outStream.write(Utils.int2ByteArray(filecount));
                    LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));
                    for (String contentUri : mSelectedUriList) {
                        int fileUriLength = contentUri.getBytes("UTF-8").length;
                        outStream.write(Utils.int2ByteArray(fileUriLength));
                        outStream.write(contentUri.getBytes("UTF-8"));
                        LogUtil.d(TAG, "fileUri: " + contentUri);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The lock has already been released here, so closing the socket does not wait on
            // other writers.
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
