/*
 * Serializes the whole sender resource map as one list message on the socket. It then starts
 * ReceiveSelectedFileUriThread on the same socket with the same map and handlers, so the peer's
 * choice is read only after the full list has been written. Records go out in the HashMap's
 * iteration order, and the count written first equals the map size, which tells the receiver how
 * many records to read. If an IOException occurs, the socket is closed and the reader thread is
 * not started.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.settings.UserInfo;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

/**
 * Writes the resource list: type byte 1, a 4-byte count from Utils.int2ByteArray, then for each
 * item the URI, a type byte, any type-specific fields, the name and an 8-byte size from
 * Utils.long2ByteArray. The URI is a 4-byte length from Utils.int2ByteArray followed by its UTF-8
 * bytes; every other string is a one-byte length followed by its UTF-8 bytes, so each of those must
 * fit in 255 bytes.
 */
public class SendMessageCloneitThread extends Thread {
       
    private static final String TAG = "SendMessageCloneitThread";
    private Socket socket = null;
    private Handler handler;
    private Handler globalProgressHandler;
    private Activity mActivity;
    private OutputStream outStream = null;  
    private InputStream inStream = null; 
	private HashMap<Uri, SelectedContent> mSenderResourcesMap = new HashMap<Uri, SelectedContent>();
    private UserInfo userInfo = null;
    byte[] ack = new byte[3];

    public SendMessageCloneitThread(Socket socket, Activity activity, HashMap<Uri, SelectedContent> mSenderResourcesMap, UserInfo userInfo, Handler handler, Handler globalProgressHandler) {
        this.socket = socket;
        this.mSenderResourcesMap = mSenderResourcesMap;
        this.userInfo = userInfo;
        this.handler = handler;
        this.globalProgressHandler = globalProgressHandler;
        this.mActivity = activity;
    }
    
	public void run(){
        try {
            outStream = socket.getOutputStream();  
            inStream = socket.getInputStream();
            LogUtil.d(TAG, "Sending message.");
            LogUtil.d(TAG, "start send message:" + System.currentTimeMillis());
            // request type: resource list follows
            outStream.write(WifiHelper.MESSAGE_HEAD);
            // The count is taken once before the loop; the map must not change while records are
            // written, or the count would no longer match.
            int filecount = mSenderResourcesMap.size();
            outStream.write(Utils.int2ByteArray(filecount));
            LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));
            for (SelectedContent selectedContent : mSenderResourcesMap.values()){
                int fileUriLength = selectedContent.contentUri.getBytes("UTF-8").length;
                outStream.write(Utils.int2ByteArray(fileUriLength));
                outStream.write(selectedContent.contentUri.getBytes("UTF-8"));
                LogUtil.d(TAG, "fileUri: " + selectedContent.contentUri);
                
                // The type code travels as a single byte and decides which optional fields follow,
                // so the receiver must use the same codes.
                byte filetype = (byte) selectedContent.contentType;
                outStream.write(filetype);
                LogUtil.d(TAG, "filetype: " + String.valueOf(filetype));
                switch (selectedContent.contentType){
                // Apps carry two fields: the version name from diffField, then the app directory
                // from imageFiled.
                case SelectedContent.TYPE_APPLICATIONS:
                    // A length above 127 becomes a negative byte, but write(int) sends only the
                    // low 8 bits. For example, 200 casts to -56 and goes out as 0xC8, which is
                    // 200.
                    byte versionNameLength = (byte) selectedContent.diffField.getBytes("UTF-8").length;
                    outStream.write(versionNameLength);
                    outStream.write(selectedContent.diffField.getBytes("UTF-8"));
                    LogUtil.d(TAG, "version name: " + selectedContent.diffField);
                    byte appDirLength = (byte) selectedContent.imageFiled.getBytes("UTF-8").length;
                    outStream.write(appDirLength);
                    outStream.write(selectedContent.imageFiled.getBytes("UTF-8"));
                    LogUtil.d(TAG, "appDir: " + selectedContent.imageFiled);
                    break;
                case SelectedContent.TYPE_MUSIC:
                    byte artistLength = (byte) selectedContent.diffField.getBytes("UTF-8").length;
                    outStream.write(artistLength);
                    outStream.write(selectedContent.diffField.getBytes("UTF-8"));
                    LogUtil.d(TAG, "artist: " + selectedContent.diffField);
                    break;
                // Videos carry the duration from diffField, then the id from imageFiled, in that
                // order.
                case SelectedContent.TYPE_VIDEOS:
                    byte videoDurationLength = (byte) selectedContent.diffField.getBytes("UTF-8").length;
                    outStream.write(videoDurationLength);
                    outStream.write(selectedContent.diffField.getBytes("UTF-8"));
                    LogUtil.d(TAG, "video duration: " + selectedContent.diffField);
                    byte videoIdLength = (byte) selectedContent.imageFiled.getBytes("UTF-8").length;
                    outStream.write(videoIdLength);
                    outStream.write(selectedContent.imageFiled.getBytes("UTF-8"));
                    LogUtil.d(TAG, "vide id: " + selectedContent.imageFiled);
                    break;
                // Contacts and pictures have no extra fields, so the name follows the type byte
                // directly.
                default:
                    break;
                }
                
                byte fileNameLength = (byte) selectedContent.contentName.getBytes("UTF-8").length;
                outStream.write(fileNameLength);
                outStream.write(selectedContent.contentName.getBytes("UTF-8"));
                LogUtil.d(TAG, "fileName: " + selectedContent.contentName);
                
                long fileSize = selectedContent.contentSize;
                outStream.write(Utils.long2ByteArray(fileSize));
                LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));
                
            }
            LogUtil.d(TAG, "finish send message:" + System.currentTimeMillis());
            
            // Started only after every record is written, so it reads the peer's reply on the same
            // socket after the list is complete.
            new Thread(new ReceiveSelectedFileUriThread(socket, mActivity, handler, globalProgressHandler, mSenderResourcesMap)).start();
            
        }catch (IOException e)  
        {  
            e.printStackTrace();  
            try {
                if(socket != null)socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } 
        }
    }
}
