/*
 * Streams one selected item over a socket that is already connected and shared with the caller. It
 * first writes a header with the item's URI, type, name and size. It then writes a content marker,
 * the URI again, and the body. For a single file the body is its raw bytes, read through the
 * ContentResolver; for a folder it is a recursive walk that writes each entry. Progress goes out
 * as Message.what values on two handlers: the item handler gets a percentage for this item and the
 * global handler a percentage for the whole batch. A finished item is reported with what 100 and a
 * formatted transferTime in the message data.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Although it extends Thread, the senders in this package build it and add it to a Runnable list
 * instead of starting it, so run() executes on whichever thread runs that list.
 */
public class SendContentThread extends Thread {

    private final static String TAG = "SendContentThread";

    private Socket socket = null;
    private Context context = null;
    private SelectedContent selectedContent = null;
    private OutputStream outStream = null;
    private InputStream fileInStream = null;
    private InputStream inStream = null;
    private DataOutputStream dos = null;
    private Handler handler = null;
    private Message msg = null;
    /**
     * Expected byte total for a folder, taken from contentSize; transferFolder divides by it for
     * the folder percentage.
     */
    private long folderSize = 0;
    /**
     * Bytes of all files sent so far in the folder walk, summed across every file rather than
     * reset per file.
     */
    private long folderDownloadSize = 0;
    private Handler globalProgressHandler = null;
    /**
     * Only the sender built for the last batch entry gets true, and only then does the finally
     * block close fileInStream.
     */
    private boolean isLastThread = false;
    private Message globalMsg = null;
    /**
     * Bytes of every batch item ahead of this one; with items of 10, 20 and 30 bytes the three
     * senders get 0, 10 and 30.
     */
    private long sendedContentSize = 0;
    /**
     * Sum of every item's contentSize in the batch; it is the divisor for the global percentage.
     */
    private long totalContentsize = 0;

    byte[] ack = new byte[3];

    public SendContentThread(Socket socket, Context context, SelectedContent selectedContent,
                             Handler handler, boolean isLastThread,
                             Handler globalProgressHandler, long sendedContentSize,
                             long totalContentsize) {
        super();
        this.socket = socket;
        this.context = context;
        this.selectedContent = selectedContent;
        this.handler = handler;
        this.globalProgressHandler = globalProgressHandler;
        folderSize = selectedContent.contentSize;
        this.isLastThread  = isLastThread;
        this.sendedContentSize = sendedContentSize;
        this.totalContentsize = totalContentsize;
    }

    public void run() {
        try {
            LogUtil.d(TAG, "sendedContentSize:" + sendedContentSize);
            LogUtil.d(TAG, "totalContentsize:" + totalContentsize);
            // These streams belong to the shared socket and are not closed here, so the next item
            // can keep writing to the same connection.
            outStream = socket.getOutputStream();
            inStream = socket.getInputStream();
            ContentResolver resolver = context.getContentResolver();

            // send file attribute
            LogUtil.d(TAG, "Sending file attribute.");
            outStream.write(WifiHelper.MESSAGE_FILE_ATTRIBUTE);
            outStream.flush();

            // send fileUri
            byte fileUriLength = (byte) (selectedContent.contentUri.getBytes("UTF-8").length);
            // The length goes out as a single byte, which keeps only the low eight bits of the
            // UTF-8 byte count; a 300-byte URI would be announced as 44.
            outStream.write(fileUriLength);
            LogUtil.d(TAG, "fileUriLength:" + fileUriLength);
            outStream.write(selectedContent.contentUri.getBytes("UTF-8"));
            LogUtil.d(TAG, "fileUri: " + selectedContent.contentUri);

            // send file type
            byte filetype = (byte) selectedContent.contentType;
            outStream.write(filetype);
            LogUtil.d(TAG, "filetype: " + String.valueOf(filetype));

            // send file name
            byte fileNameLength = (byte) (selectedContent.contentName.getBytes(
                    "UTF-8").length);
            outStream.write(fileNameLength);
            outStream.write(selectedContent.contentName.getBytes("UTF-8"));
            LogUtil.d(TAG, "fileName: " + selectedContent.contentName);

            // send file size
            long fileSize = selectedContent.contentSize;
            // The size is encoded by Utils.long2ByteArray, so the receiver must read exactly the
            // width that helper produces.
            outStream.write(Utils.long2ByteArray(fileSize));
            LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));

            LogUtil.d(TAG, "Sending content.");

            // The header ends here and the content section starts, with the URI repeated before
            // any bytes.
            outStream.write(WifiHelper.MESSAGE_CONTENT);
            outStream.flush();
            //Send sender Uri
            fileUriLength = (byte) (selectedContent.contentUri.getBytes("UTF-8").length);
            outStream.write(fileUriLength);
            outStream.write(selectedContent.contentUri.getBytes("UTF-8"));
            LogUtil.d(TAG, "fileUri: " + selectedContent.contentUri);


            // This bundle is reused for the 100 message in the file branch, so the completion
            // message carries selectedContent as well as transferTime.
            msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedContent", selectedContent);
            msg.setData(bundle);
            // announce the content being sent
            msg.what = -1;
            handler.sendMessage(msg);

            LogUtil.d(TAG, String.valueOf(selectedContent.contentType));
            // content type 7 is a folder
            if (selectedContent.contentType != SelectedContent.TYPE_FOLDER) {
                // For a non-folder item, contentUri is parsed as a content URI, whereas the folder
                // branch treats the same field as a file path.
                fileInStream = resolver.openInputStream(Uri.parse(selectedContent.contentUri));
                int len;
                long downloadSize = 0;
                byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];
                // The size sent above; available() may count fewer bytes than the stream holds.
                long fileLength = selectedContent.contentSize;
                while ((len = fileInStream.read(buf)) != -1) {
                    outStream.write(buf, 0, len);
                    downloadSize += len;
                    // The loop stops as soon as the byte count equals the announced size, so no
                    // bytes beyond it are sent; if the stream ends early, neither the 100 message
                    // nor the break is reached.
                    if (downloadSize != fileLength) {
                        // Example: 5000 of 20000 bytes gives 25. The global value below, with
                        // 30000 bytes already sent and a 70000 total, gives (30000+5000)/70000,
                        // which is 50.
                        int progress = (int) (((double) (downloadSize) / (double) (fileLength)) * 100);
                        msg = handler.obtainMessage();
                        msg.what = progress;
                        handler.sendMessage(msg);

                        progress = (int) (((double)(sendedContentSize + downloadSize) / (double) (totalContentsize)) * 100);
                        globalMsg = globalProgressHandler.obtainMessage();
                        globalMsg.what = progress;
                        globalProgressHandler.sendMessage(globalMsg);
                    } else {
                        msg = handler.obtainMessage();
                        msg.what = 100;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS");

                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                        String transferTime = simpleDateFormat.format(curDate);
                        bundle.putSerializable("transferTime", transferTime);

                        msg.setData(bundle);
                        handler.sendMessage(msg);

                        int progress = (int) (((double)(sendedContentSize + downloadSize) / (double) (totalContentsize)) * 100);
                        globalMsg = globalProgressHandler.obtainMessage();
                        globalMsg.what = progress;
                        globalProgressHandler.sendMessage(globalMsg);
                        break;
                    }
                }
            } else {
                // folder file
                File file = new File(selectedContent.contentUri);
                dos = new DataOutputStream(outStream);
                String path = file.getAbsolutePath();
                // For a folder at /sdcard/Pics the last slash is at index 7, so names sent start
                // at "Pics" and files inside become "Pics/a.jpg".
                int length = path.lastIndexOf('/');
                transferFolder(file, length);
                // Every entry written by transferFolder starts with a byte 1, and this byte 2
                // after the walk ends the folder listing.
                dos.write(2);
                dos.flush();

                // An empty folder never enters a read loop, so nothing has reported completion yet
                // and this branch sends the 100 itself.
                if (Util.getFolderSize(file) == 0) {
                    msg = handler.obtainMessage();
                    msg.what = 100;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS");

                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String transferTime = simpleDateFormat.format(curDate);
                    Bundle timeBundle = new Bundle();
                    timeBundle.putSerializable("transferTime", transferTime);

                    msg.setData(timeBundle);
                    handler.sendMessage(msg);

                    globalMsg = globalProgressHandler.obtainMessage();
                    // A zero batch total would make the division meaningless, so it reports 100
                    // directly; otherwise, for example, 30000 of 60000 already sent gives 50.
                    if (totalContentsize == 0) {
                        globalMsg.what = 100;
                        globalProgressHandler.sendMessage(globalMsg);
                    } else {
                        globalMsg.what = (int)(((double)sendedContentSize/(double) (totalContentsize))*100);
                        globalProgressHandler.sendMessage(globalMsg);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (isLastThread) {
                LogUtil.d(TAG, "isLastThread: " + String.valueOf(isLastThread));
                try {
                    if (fileInStream != null) {
                        fileInStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks depth first. A directory is written as byte 1, name length, name and IS_FOLDER,
     * followed by its children. A file is written as byte 1, name length, name, IS_FILE, size and
     * its bytes. Directories carry no size or closing marker, so nesting is expressed only through
     * the relative path in each name.
     */
    private void transferFolder(File file, int lastIndex) throws IOException {
        if (file.isDirectory()) {
            dos.write(1);
            String fileName = file.getAbsolutePath();
            // Cutting at lastIndex+1 keeps the path from the selected folder's own name downward,
            // and every recursive call passes the same index.
            fileName = fileName.substring(lastIndex + 1);
            byte fileNameLength = (byte) (fileName.getBytes("UTF-8").length);
            dos.write(fileNameLength);
            dos.write(fileName.getBytes("UTF-8"));
            LogUtil.d(TAG, "fileName: " + fileName);

            dos.write(WifiHelper.IS_FOLDER);
            File files[] = file.listFiles();
            for (File f : files) {
                transferFolder(f, lastIndex);
            }
        } else if (file.isFile()) {
            // Each file opens a new stream into the shared field, replacing the previous
            // reference.
            fileInStream = new FileInputStream(file);
            dos.write(1);
            // send file name
            String fileName = file.getAbsolutePath();
            fileName = fileName.substring(lastIndex + 1);
            LogUtil.d(TAG, "fileName: " + fileName);
            byte fileNameLength = (byte) (fileName.getBytes("UTF-8").length);
            dos.write(fileNameLength);
            dos.write(fileName.getBytes("UTF-8"));

            dos.write(WifiHelper.IS_FILE);
            long fileSize = file.length();
            dos.write(Utils.long2ByteArray(fileSize));
            LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));

            byte[] buff = new byte[WifiHelper.BUFFER_LENGTH];
            int len = 0;
            while ((len = fileInStream.read(buff)) != -1) {
                dos.write(buff, 0, len);
                folderDownloadSize += len;
                // The percentage uses the running folder total; after 15000 of a 60000-byte folder
                // it is 25, even in the middle of one file.
                int progress = (int) (((double) (folderDownloadSize)
                        / (double) (folderSize)) * 100);
                msg = handler.obtainMessage();
                msg.what = progress;
                // Casting to int truncates, so 59999 of 60000 gives 99, and only a full count
                // reaches 100 and adds transferTime.
                if (progress == 100) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS");

                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String transferTime = simpleDateFormat.format(curDate);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("transferTime", transferTime);

                    msg.setData(bundle);
                }
                handler.sendMessage(msg);
                progress = (int) (((double)(sendedContentSize + folderDownloadSize) / (double) (totalContentsize)) * 100);
                globalMsg = globalProgressHandler.obtainMessage();
                globalMsg.what = progress;
                globalProgressHandler.sendMessage(globalMsg);
            }
        }
    }

}
