/*
 * Serves the sending side of a clone session. It first answers icon requests read from the socket,
 * then reads which items the peer chose and hands the socket to SendContentCloneitThread. Each
 * icon request carries a content type and a path with a one-byte length. The reply is a
 * MESSAGE_LOAD_IMAGE header, a 4-byte length and the image bytes. The selection arrives either as
 * category flags applied to mSenderResourcesMap or as an explicit URI list looked up in it, and
 * the resulting mSelectedResourcesMap is what gets sent.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

public class ReceiveSelectedFileUriThread implements Runnable{

	private static final String TAG = "ReceiveSelectedFileUriThread";
	
	private Activity mActivity;
	private Handler handler;
	private Handler globalProgressHandler;
	private Socket socket = null;
	/**
	 * Items to send, keyed by parsed Uri. It is filled once from the selection request and then
	 * passed to the send thread.
	 */
	private HashMap<Uri,SelectedContent> mSelectedResourcesMap = new HashMap<Uri,SelectedContent>();
	/**
	 * Everything this side offered, keyed by Uri. The constructor stores the caller's map itself.
	 */
	private HashMap<Uri,SelectedContent> mSenderResourcesMap;
	private DataInputStream inStream = null;
	private OutputStream outStream = null;
	
	public ReceiveSelectedFileUriThread(Socket socket, Activity mActivity,
			Handler handler, Handler globalProgressHandler,
			HashMap<Uri, SelectedContent> mSenderResourcesMap) {
		this.socket = socket;
		this.mActivity = mActivity;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
		this.mSenderResourcesMap = mSenderResourcesMap;
	}

	@Override
	public void run() {
		LogUtil.d(TAG, "Be ready to receive selected files uri.");
		try {
			inStream = new DataInputStream(socket.getInputStream());
			outStream = socket.getOutputStream();
			
			// End of stream gives -1, which matches neither request type, so run returns without
			// sending anything.
			byte requestType = (byte) inStream.read();
			LogUtil.d(TAG, "requestType: " + requestType);
			// icon requests (5) are answered until the selection (4) arrives
			while(requestType == WifiHelper.MESSAGE_LOAD_IMAGE){
				// The type and the path length are single bytes, so a path is at most 255 encoded
				// bytes.
				int contentType = inStream.read();
				LogUtil.d(TAG, "contentType: " + contentType);
				
				int imageRelativePathLength = inStream.read();
				LogUtil.d(TAG, "imageRelativePathLength: " + imageRelativePathLength);
				
				byte[] imageRelativePath = new byte[imageRelativePathLength];
				inStream.readFully(imageRelativePath);
				String imagePath = new String(imageRelativePath, "UTF-8");
				LogUtil.d(TAG, "imageRelativePath: " + imagePath);
				
				Bitmap mBitmap = null;
				// For videos the path is a numeric media ID parsed with Long.valueOf. For
				// applications it is an APK path passed to Util.getApkIcon. Any other type leaves
				// mBitmap null.
				switch (contentType) {
				case SelectedContent.TYPE_VIDEOS://视频文件
					mBitmap = MediaStore.Video.Thumbnails.getThumbnail(mActivity.getContentResolver(),
							Long.valueOf(imagePath).longValue(), MediaStore.Video.Thumbnails.MINI_KIND,
							null);
					break;
				case SelectedContent.TYPE_APPLICATIONS://apk文件
					mBitmap = Utils.drawable2Bitmap(Util.getApkIcon(mActivity, imagePath));

					break;
				default:
					break;
				}
				
				byte[] contentImage = Utils.bitmap2Bytes(mBitmap);
				int iconLength = contentImage.length;
				// write(int) sends only the low byte of the header.
				outStream.write(WifiHelper.MESSAGE_LOAD_IMAGE);
	            outStream.write(Utils.int2ByteArray(iconLength));
	            int chunk = 0;
				byte[] packBuffer = new byte[WifiHelper.BUFFER_LENGTH];
				// Sends full BUFFER_LENGTH chunks while at least one remains, then the remainder,
				// which matches the receiver's reading order. With a 4096-byte buffer and a length
				// of 9000, chunks start at 0 and 4096, then 808 bytes go from 8192.
				while(iconLength/WifiHelper.BUFFER_LENGTH != 0){
					System.arraycopy(contentImage, WifiHelper.BUFFER_LENGTH*chunk, packBuffer, 0, WifiHelper.BUFFER_LENGTH);
					iconLength -= WifiHelper.BUFFER_LENGTH;
					chunk++;
					outStream.write(packBuffer);
				}
				byte[] restBuffer = new byte[iconLength];
				System.arraycopy(contentImage, WifiHelper.BUFFER_LENGTH*chunk, restBuffer, 0, iconLength);
				outStream.write(restBuffer);
	            outStream.flush();
				// The next request is read only after this reply is flushed, so requests are
				// answered one at a time, in order.
				requestType = (byte) inStream.read();
				LogUtil.d(TAG, "requestType: " + requestType);
			}
			if(requestType == WifiHelper.MESSAGE_FILE_URI){
				//判断对方请求类型：批量选择或随机选择文件并获取文件uri数组
				byte whichMode = (byte) inStream.read();
				// Nine flag bytes follow in a fixed order, and a flag counts only when it equals
				// 1. Only the first five are applied; the four file flags are read just to keep
				// the stream aligned.
				if(whichMode == WifiHelper.BATCH_SELECT_CATEGORY){
					LogUtil.d(TAG, "whichMode: BATCH_SELECT_CATEGORY");
					byte isContactSelected = (byte) inStream.read();
					byte isApkSelected = (byte) inStream.read();
					byte isPhotoSelected = (byte) inStream.read();
					byte isAudioSelected = (byte) inStream.read();
					byte isVideoSelected = (byte) inStream.read();
					byte isFile0Selected = (byte) inStream.read();
					byte isFile1Selected = (byte) inStream.read();
					byte isFile2Selected = (byte) inStream.read();
					byte isFile3Selected = (byte) inStream.read();
					
					for(SelectedContent mSelectedContent : mSenderResourcesMap.values()){
						switch (mSelectedContent.contentType) {
						case SelectedContent.TYPE_CONTACTS:
							if(isContactSelected == 1)
								mSelectedResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
							break;
						case SelectedContent.TYPE_APPLICATIONS:
							if(isApkSelected == 1)
								mSelectedResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
							break;
						case SelectedContent.TYPE_PICTURES:
							if(isPhotoSelected == 1)
								mSelectedResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
							break;
						case SelectedContent.TYPE_MUSIC:
							if(isAudioSelected == 1)
								mSelectedResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
							break;
						case SelectedContent.TYPE_VIDEOS:
							if(isVideoSelected == 1)
								mSelectedResourcesMap.put(Uri.parse(mSelectedContent.contentUri), mSelectedContent);
							break;
						default:
							break;
						}
					}
				}else if(whichMode == 2){
					LogUtil.d(TAG, "whichMode: RANDOM_SELECT_FILE");
					byte[] lengthbyte = new byte[4];
					inStream.readFully(lengthbyte);
					int filecount = Utils.byteArray2Int(lengthbyte);
					LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));
					
					for (int i = 0; i < filecount; i++) {
						LogUtil.d(TAG, "第" + (i+1) + "个文件信息：");
						inStream.readFully(lengthbyte);
						int fileUrilength = Utils.byteArray2Int(lengthbyte);
						byte[] fileUri = new byte[fileUrilength];
						inStream.readFully(fileUri);
						LogUtil.d(TAG, "fileUri: " + new String(fileUri, "UTF-8"));
						
						// The URI is looked up in the sender map by parsed Uri, and a repeated URI
						// rewrites the same key.
						Uri contentUri = Uri.parse(new String(fileUri,"UTF-8"));
						mSelectedResourcesMap.put(contentUri,
								mSenderResourcesMap.get(contentUri));
					}
				}
				for(SelectedContent mSelectedContent : mSelectedResourcesMap.values()){
					LogUtil.d(TAG, mSelectedContent.toString()+"\n");
				}
				//新建子线程用于发送所选择的文件内容
				new Thread(new SendContentCloneitThread(socket, mActivity, handler, 
						globalProgressHandler, mSelectedResourcesMap)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The socket is closed here only on failure. On success the send thread keeps using
			// it.
			if(socket != null && socket.isConnected()){
				try {
					socket.close();
				} catch (IOException e1) {
					LogUtil.d(TAG, "socket time out");
				}
			}
		}
	}
}
