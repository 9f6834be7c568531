/*
 * Streams each item's content over the socket in the order the constructor copied the URIs out of
 * the map. For each item it writes a header, tells handler -1, then copies the ContentResolver
 * stream in 512 KB chunks and posts a per-item percentage and an overall percentage after every
 * chunk. The overall figure uses sizes declared in the map: totalContentsize is fixed in the
 * constructor, and sendedContentSize grows by each finished item's declared size. When the loop
 * ends or an IOException occurs, the streams and socket are closed.
 */
package com.zenlalio.coolshare.cloneit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends each item as type byte 2, a 4-byte URI length, the UTF-8 URI, then the raw bytes. No
 * body length is written, and progress goes to both handlers as whole percentages.
 */
public class SendContentCloneitThread extends Thread {

    private static final String TAG = "SendContentThread";
    private Socket socket = null;
    private List<String> mSelectedUriList = new ArrayList<String>();
    private OutputStream outStream = null;
    private InputStream inStream = null;
    private Handler handler;
    private Handler globalProgressHandler;
    private Context context;
    private Message msg;
    private Message globalMsg;
    private long sendedContentSize = 0;
    private long totalContentsize = 0;
    byte[] ack = new byte[3];

    HashMap<Uri, SelectedContent> mSelectedResourcesMap;

    public SendContentCloneitThread(Socket socket, Context context, Handler handler,
            Handler globalProgressHandler, HashMap<Uri, SelectedContent> mSelectedResourcesMap) {
        this.socket = socket;
        this.context = context;
        this.handler = handler;
        this.globalProgressHandler = globalProgressHandler;
        this.mSelectedResourcesMap = mSelectedResourcesMap;
        // The URI list and the total come from a single pass over the map values, so each item's
        // size is counted once. An empty map gives a total of 0, and run then writes nothing
        // before closing.
        for (SelectedContent mSelectedContent : mSelectedResourcesMap.values()) {
            mSelectedUriList.add(mSelectedContent.contentUri);
            totalContentsize += mSelectedContent.contentSize;
        }
    }

    public void run() {
        try {
            LogUtil.d(TAG, "sendedContentSize:" + sendedContentSize);
            LogUtil.d(TAG, "totalContentsize:" + totalContentsize);
            outStream = socket.getOutputStream();
            ContentResolver cr = context.getContentResolver();
            LogUtil.d(TAG, "Sending content.");
            for (String contentUri : mSelectedUriList) {
                // request type: content follows
                outStream.write(WifiHelper.MESSAGE_CONTENT);
                outStream.flush();
                // The length travels in four bytes from Utils.int2ByteArray.
                int fileUriLength = contentUri.getBytes("UTF-8").length;
                outStream.write(Utils.int2ByteArray(fileUriLength));
                outStream.write(contentUri.getBytes("UTF-8"));
                LogUtil.d(TAG, "fileUri: " + contentUri);

                msg = handler.obtainMessage();
                // -1 is posted before any bytes of this item go out, which marks the start of a
                // new item.
                msg.what = -1;
                handler.sendMessage(msg);

                inStream = cr.openInputStream(Uri.parse(contentUri));
                byte[] buf = new byte[1024 * 512];
                int len = 0;
                long sentSize = 0L;
                long fileLength = inStream.available();
                while ((len = inStream.read(buf)) != -1) {
                    outStream.write(buf, 0, len);
                    sentSize += len;
                    // The share of this item sent so far. For a 1 MB stream, the first 512 KB
                    // chunk gives 524288 / 1048576 * 100 = 50.
                    int progress = (int) (((double) sentSize / fileLength) * 100);
                    msg = handler.obtainMessage();
                    msg.what = progress;
                    handler.sendMessage(msg);
                    // Bytes of earlier items are counted at their declared sizes. With a 4 MB
                    // total, 2 MB already finished and 1 MB of this item sent, (2 + 1) / 4 * 100 =
                    // 75.
                    progress = (int) (((double) (sendedContentSize + sentSize) / totalContentsize) * 100);
                    globalMsg = globalProgressHandler.obtainMessage();
                    globalMsg.what = progress;
                    globalProgressHandler.sendMessage(globalMsg);
                }
                inStream.close();

                // Adds the declared size rather than the bytes actually read, which keeps the
                // overall figure on the same scale as totalContentsize.
                sendedContentSize += mSelectedResourcesMap.get(Uri.parse(contentUri)).contentSize;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (socket != null && socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    LogUtil.d(TAG, "socket time out");
                }
            }
        } finally {
            // This also runs after a successful loop, so the socket is always closed once the last
            // item is sent. Closing a socket's output stream closes the socket too.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (socket != null && socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LogUtil.d(TAG, "socket time out");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
