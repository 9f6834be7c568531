/*
 * Receives one clone session over a socket. A loop reads a one-byte header and goes to the
 * content-list, file-content or icon branch until the stream ends or every listed item has
 * arrived. The list branch fills mSenderResourcesMap keyed by URI and broadcasts it. The content
 * branch looks each URI up in that map, so the list must come before any content. Files are
 * written under an app folder on external storage through resolveInAppFolder. receiveFolder shares
 * dis, outStream, f and the size counters with run, and progress goes to two handlers: one per
 * item and one across the whole transfer.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.settings.UserInfo;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

public class ReceiveCloneitThread implements Runnable {

	private static final String TAG = "ReceiveCloneitThread";
	private static final String APP_NAME = "KuChuan";
	
	private Socket socket = null;
	private Activity mActivity;
	private InputStream inStream;
	private OutputStream outStream;
	private DataInputStream dis = null;
	private Handler handler, globalProgressHandler;
	private String localIP;
	private Message msg;
	private Message globalMsg;
	/**
	 * Bytes of completed non-folder files. It grows only after a file ends, so per-chunk global
	 * progress adds the current file's bytes on top of it.
	 */
	private long receivedContentSize = 0;
	/**
	 * Sum of the listed sizes whose category is marked 1 in
	 * ClonableContentFragment.mSelectedCategoryMap. It is computed once, when the first content
	 * header arrives, and is the denominator of every global progress value.
	 */
	private long totalContentsize = 0;
	private HashMap<String, SelectedContent> mSenderResourcesMap = new HashMap<String, SelectedContent>();
	byte[] ack = new byte[3];
	
	/**
	 * Number of content items handled. The loop ends when it equals the number of map entries, and
	 * a repeated URI in the list collapses into one entry, which lowers that target.
	 */
	private int count = 0;
	private File f = null;
	/**
	 * Listed size of the folder being received, and bytes of its finished inner files. Together
	 * they drive per-item progress for folders.
	 */
	private long folderSize = 0;
	private long folderDownloadSize = 0;
	private UserInfo userInfo = new UserInfo();

	public ReceiveCloneitThread(Socket socket, Activity mActivity,
			Handler handler, Handler globalProgressHandler) {
		this.socket = socket;
		this.mActivity = mActivity;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
		// Looked up once here; run only logs it.
		localIP = Utils.getLocalIPAddress();
	}
	
	@Override
	public void run() {
		try {
			// dis wraps the same inStream without buffering, so single-byte reads on inStream and
			// readFully on dis consume one shared byte sequence in order.
			inStream = socket.getInputStream();
			dis = new DataInputStream(inStream);
			outStream = socket.getOutputStream();
			LogUtil.d(TAG, "localIP: " + localIP);
			while(true){
				// End of stream gives -1, which stays -1 after the byte cast and leaves the loop.
				byte headtype = (byte) inStream.read();
				LogUtil.d(TAG + "headtype", String.valueOf(headtype));
				if(headtype == -1){// the sender closed the connection after the selected files
					break;
				}else if(headtype == WifiHelper.MESSAGE_HEAD){//传送内容列表信息
					LogUtil.d(TAG, "Be ready to receive Message");
					byte[] lengthbyte = new byte[4];
					dis.readFully(lengthbyte);
					// Lengths are 4-byte fields decoded by Utils.byteArray2Int. The same
					// lengthbyte array is reused for each entry's URI length.
					int filecount = Utils.byteArray2Int(lengthbyte);
					LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));
					for (int i = 0; i < filecount; i++) {
						LogUtil.d(TAG, "第" + (i+1) + "个文件信息：");
						SelectedContent mSelectedContent = new SelectedContent();
						dis.readFully(lengthbyte);
						int fileUrilength = Utils.byteArray2Int(lengthbyte);
						byte[] fileUri = new byte[fileUrilength];
						dis.readFully(fileUri);
						LogUtil.d(TAG, "fileUri: " + new String(fileUri, "UTF-8"));
						
						int filetype = inStream.read();
						LogUtil.d(TAG, "filetype: " + String.valueOf(filetype));
						
						// Only applications, music and videos carry extra fields before the name,
						// each a one-byte length then bytes. For any other type the next byte is
						// already the name length, so both sides must agree on this per-type
						// layout.
						switch (filetype) {	
						case SelectedContent.TYPE_APPLICATIONS://apk文件
							int versionCodeLength = dis.readUnsignedByte();
							byte[] versionCode = new byte[versionCodeLength];
							dis.readFully(versionCode);
							LogUtil.d(TAG, "versionCode: " + new String(versionCode, "UTF-8"));
							
							int appDirLength = dis.readUnsignedByte();
							byte[] appDir = new byte[appDirLength];
							dis.readFully(appDir);
							LogUtil.d(TAG, "appDir: " + new String(appDir, "UTF-8"));
							
							mSelectedContent.diffField = new String(versionCode, "UTF-8");
							mSelectedContent.imageFiled = new String(appDir, "UTF-8");
							
							break;
						case SelectedContent.TYPE_MUSIC://音频文件
							int artistLength = dis.readUnsignedByte();
							byte[] artist = new byte[artistLength];
							dis.readFully(artist);
							LogUtil.d(TAG, "artist: " + new String(artist, "UTF-8"));
							
							mSelectedContent.diffField = new String(artist, "UTF-8");
							
							break;
						case SelectedContent.TYPE_VIDEOS://视频文件
							int videoDurationLength = dis.readUnsignedByte();
							byte[] videoDuration = new byte[videoDurationLength];
							dis.readFully(videoDuration);
							LogUtil.d(TAG, "videoDuration: " + new String(videoDuration, "UTF-8"));
							
							int videoIdLength = dis.readUnsignedByte();
							byte[] videoId = new byte[videoIdLength];
							dis.readFully(videoId);
							LogUtil.d(TAG, "videoId: " + new String(videoId, "UTF-8"));
							
							mSelectedContent.diffField = new String(videoDuration, "UTF-8");
							mSelectedContent.imageFiled = new String(videoId, "UTF-8");
							
							break;
						default:
							break;
						}
						
						// The name length is one unsigned byte, so names are at most 255 encoded
						// bytes. An 8-byte size follows.
						int fileNameLength = dis.readUnsignedByte();
						byte[] fileName = new byte[fileNameLength];
						dis.readFully(fileName);
						LogUtil.d(TAG, "fileName: " + new String(fileName, "UTF-8"));
						
						byte[] longLengthByte = new byte[8];
						dis.readFully(longLengthByte);
						long fileLength = Utils.byteArray2Long(longLengthByte);
						LogUtil.d(TAG, "fileLength: " + Util.convertStorage(fileLength));
						
						mSelectedContent.contentType = filetype;
						mSelectedContent.contentSize = fileLength;
						mSelectedContent.contentName = new String(fileName, "UTF-8");
						mSelectedContent.contentUri = new String(fileUri, "UTF-8");
						
						// Keyed by the URI string, so a repeated URI replaces the earlier entry.
						mSenderResourcesMap.put(mSelectedContent.contentUri, mSelectedContent);
					}
					// The whole map and a new UserInfo travel as serializable extras, so the
					// listening UI can show the list before any content arrives.
					Intent intent = new Intent("net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("SENDER_RESOURCES_MAP", mSenderResourcesMap);
					mBundle.putSerializable("USER_INFO", userInfo);
					intent.putExtras(mBundle);
					mActivity.sendBroadcast(intent);
					
					LogUtil.d(TAG, "receive content list show broadcar has sended.");
				}else if(headtype == WifiHelper.MESSAGE_CONTENT){//传送内容信息
					LogUtil.d(TAG, "Be ready to receive Content");
					
					byte[] lengthbyte = new byte[4];
					dis.readFully(lengthbyte);
					int fileUrilength = Utils.byteArray2Int(lengthbyte);
					byte[] fileUri = new byte[fileUrilength];
					dis.readFully(fileUri);
					String mapKey = new String(fileUri, "UTF-8");
					// A content header names an item only by URI. Its size, name and type come
					// from the list received earlier.
					SelectedContent mSelectedContent = mSenderResourcesMap.get(mapKey);
					if(count == 0){// the total counts only the categories this phone chose (BATCH_SELECT_CATEGORY)
						for(SelectedContent chosen : mSenderResourcesMap.values()){
							if(ClonableContentFragment.mSelectedCategoryMap.get(chosen.contentType) == 1){
								totalContentsize += chosen.contentSize;
							}
						}
					}
					
					// A what of -1 marks the start of a new item, ahead of the 0–100 progress
					// values that follow.
					msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
					
					LogUtil.d(TAG, String.valueOf(mSenderResourcesMap.size()));	

					String fileWihtExt = "";
					switch (mSelectedContent.contentType) {
					case SelectedContent.TYPE_APPLICATIONS://apk
						if(!(mSelectedContent.contentUri).startsWith("file:///storage")){
							fileWihtExt = mSelectedContent.contentName + ".apk";
						}else{
							fileWihtExt = mSelectedContent.contentName;
						}
						
						break;
					default:
						fileWihtExt = mSelectedContent.contentName;
						break;
					}
					
					if(mSelectedContent.contentType != SelectedContent.TYPE_FOLDER){
						LogUtil.d(TAG, "Content's type is" + mSelectedContent.contentType);
						// A name that canonicalizes outside the app folder, such as "../x", throws
						// IOException, which ends the whole session through the outer catch.
						f = resolveInAppFolder(fileWihtExt);
						File dirs = new File(f.getParent()); 
						if (!dirs.exists()) 
						{ 
						  dirs.mkdirs(); 
						} 
						f.createNewFile();
						LogUtil.d(TAG, "server: copying files " + f.toString());

						// outStream is reused for the file. The finally block closes whatever
						// outStream last held before closing the socket.
						outStream = new FileOutputStream(f);
						byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];
						long fileSize = mSelectedContent.contentSize;
						int len = 0;
						long currentsize = 0;
						LogUtil.d(TAG + " fileSize: ", String.valueOf(fileSize));
						// Reads exactly contentSize bytes and never asks for more than lesslen, so
						// the next header byte stays unread. With a 4096-byte buffer, a 10000-byte
						// file is read in calls of at most 4096, 4096 and 1808 bytes.
						while (true) {
							long lesslen = fileSize - currentsize;
							if (lesslen == 0) {
								// A zero-length file ends here at once and sends no progress
								// message.
								receivedContentSize += fileSize;
								break;
							} else {
								if (lesslen > buf.length) {
									len = inStream.read(buf, 0, buf.length);
								} else {
									len = inStream.read(buf, 0, (int) lesslen);
								}
							}
							if(len != -1){
								outStream.write(buf, 0, len);
								currentsize += len;
								// For example, 2500 of 10000 bytes gives 25.
								int progress = (int) (((double)currentsize / fileSize) * 100);
								msg = handler.obtainMessage();
								msg.what = progress;
								handler.sendMessage(msg);
								
								globalMsg = globalProgressHandler.obtainMessage();
								// For example, 30000 bytes from earlier files plus 2500 now, over
								// a total of 65000, gives 50.
								globalMsg.what = (int) (((double) (receivedContentSize + currentsize) / totalContentsize) * 100);
								globalProgressHandler.sendMessage(globalMsg);
							}else{// the sender closed the connection before the whole file came
								throw new EOFException("network exception:read data unenough");
							}
						}
					}else{//内容为文件夹格式
						LogUtil.d(TAG, "Content's type is Folder");
						folderSize = mSelectedContent.contentSize;
						f = resolveInAppFolder(fileWihtExt);
						// The new DataInputStream wraps the same inStream and buffers nothing, so
						// replacing it loses no bytes.
						dis = new DataInputStream(inStream);
						receiveFolder();
						// Per-item progress is forced to 100 only when the received folder holds
						// zero bytes, since no chunk loop then sent any. Global progress falls
						// back to 100 when totalContentsize is zero, which avoids a 0/0 ratio.
						if(Util.getFolderSize(f)==0){
							msg = handler.obtainMessage();
							msg.what = 100;
							handler.sendMessage(msg);
							
							globalMsg = globalProgressHandler.obtainMessage();
							if(totalContentsize == 0){
								globalMsg.what = 100;
								globalProgressHandler.sendMessage(globalMsg);
							}else{
								globalMsg.what = (int) (((double) receivedContentSize / totalContentsize) * 100);
								globalProgressHandler.sendMessage(globalMsg);
							}
						}
					}
					count ++;
					// After the last listed item the loop ends, and finally closes the socket
					// without waiting for end of stream.
					if(count == mSenderResourcesMap.size()){
						break;
					}
				}else if(headtype == WifiHelper.MESSAGE_LOAD_IMAGE){//接收图标数据
					// An icon is a 4-byte length followed by raw bytes. Full BUFFER_LENGTH chunks
					// are read first, then the remainder. Each inner loop repeats read because one
					// call may return fewer bytes than asked.
					byte[] lengthbyte = new byte[4];
					dis.readFully(lengthbyte);
					int iconLength = Utils.byteArray2Int(lengthbyte);
					LogUtil.d(TAG, "iconLength: " + Util.convertStorage(iconLength));
					
					byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];
					byte[] icon = new byte[iconLength];
					for(int k=0; k<(iconLength/WifiHelper.BUFFER_LENGTH); k++){
						int len = 0;
						while(len < WifiHelper.BUFFER_LENGTH){
							int n = inStream.read(buf, len, WifiHelper.BUFFER_LENGTH-len);
							if(n == -1) throw new EOFException("network exception:read data unenough");
							len += n;
						}
						System.arraycopy(buf, 0, icon, WifiHelper.BUFFER_LENGTH*k, WifiHelper.BUFFER_LENGTH);
					}
					
					// For example, a length of 10000 with a 4096-byte buffer gives two full
					// chunks, and 1808 bytes are copied at offset 8192.
					byte[] buf1 = new byte[iconLength%WifiHelper.BUFFER_LENGTH];
					int len = 0;
					while(len < iconLength%WifiHelper.BUFFER_LENGTH){
						int n = inStream.read(buf1, len, iconLength%WifiHelper.BUFFER_LENGTH-len);
						if(n == -1) throw new EOFException("network exception:read data unenough");
						len += n;
					}
					System.arraycopy(buf1, 0, icon, WifiHelper.BUFFER_LENGTH*(iconLength/WifiHelper.BUFFER_LENGTH), 
							iconLength%WifiHelper.BUFFER_LENGTH);
					// answers come in request order: the oldest pending request gets this icon
					LoadImageRequestThread.pendingHandlers.poll().obtainMessage(0, Utils.bytes2Bitmap(icon)).sendToTarget();
				}
			}
		} catch (IOException e) {
			// Any IOException, including a short read, ends the session here. The handlers get no
			// failure message.
			e.printStackTrace();
		}finally{
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (socket != null) {
					socket.close();
					LogUtil.d(TAG, "socket closed");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a path under KuChuan on external storage and compares canonical paths, so "..",
	 * separators or symbolic links that lead outside throw IOException. The base folder itself is
	 * accepted. For example, "a/../b" resolves to base/b and passes, while "../x" throws.
	 */
	private File resolveInAppFolder(String name) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory() + File.separator + APP_NAME);
		File file = new File(base.getPath() + File.separator + name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	/**
	 * Reads folder entries until a marker byte of 2. Each entry is a one-byte name length, the
	 * name, and a type byte: 2 means directory, and anything else means a file followed by a
	 * 4-byte size and its bytes. Names resolve against the app folder, not against f, so each name
	 * is a full relative path.
	 */
	private void receiveFolder() throws IOException{
		while(true){
			byte isEnd = (byte)dis.read();
			LogUtil.d(TAG, "isEnd:"+String.valueOf(isEnd == 2));
			if(isEnd == 2){//文件夹中所有内容已经传输完则break
				break;
			}
			
			int nameLength = dis.readUnsignedByte();//接收文件名或文件夹名
			byte[] nameBytes = new byte[nameLength];
			dis.readFully(nameBytes);
			LogUtil.d(TAG, "fileName: " + new String(nameBytes, "UTF-8"));
			File file = resolveInAppFolder(new String(nameBytes, "UTF-8"));
			
			byte isFile = (byte)dis.read();//接收文件是否是一个文件，如果不是则是文件夹
			LogUtil.d(TAG, "isFile:"+String.valueOf(isFile == 1));
			if(isFile == 2){
				// mkdir creates one level only, and createNewFile needs an existing parent. So a
				// directory entry must arrive before any entry inside it.
				if(!file.exists()){
					file.mkdir();
				}
			}else{
				if(!file.exists()){
					file.createNewFile();
				}
				
				byte[] lengthbyte = new byte[4];
				dis.readFully(lengthbyte);
				// Sizes inside a folder are 4-byte ints, unlike the 8-byte size of top-level
				// items.
				int fileSize = Utils.byteArray2Int(lengthbyte);
				LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));
				
				outStream = new FileOutputStream(file);
				long currentsize = 0;
				byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];
				int len = 0;
				while (true) {
					long lesslen = fileSize - currentsize;
					if (lesslen == 0) {
						folderDownloadSize += fileSize;
						break;
					} else {
						if (lesslen > buf.length) {
							// Reads through dis, which wraps the same inStream, so these bytes and
							// the following marker stay in order.
							len = dis.read(buf, 0, buf.length);
						} else {
							len = dis.read(buf, 0, (int) lesslen);
						}
					}

					if (len == -1)// the sender closed the connection inside a file of the folder
						throw new EOFException("network exception:read data unenough");
					outStream.write(buf, 0, len);
					currentsize += len;
					
					// For example, a folderSize of 8000, with 3000 bytes in earlier inner files
					// and 1000 now, gives 50.
					int progress = (int) (((double)(folderDownloadSize + currentsize) / folderSize) * 100);
					msg = handler.obtainMessage();
					msg.what = progress;
					handler.sendMessage(msg);	
					
					// Global progress here is folderDownloadSize plus currentsize over
					// totalContentsize, without receivedContentSize.
					progress = (int) (((double)(folderDownloadSize + currentsize) / totalContentsize) * 100);
					globalMsg = globalProgressHandler.obtainMessage();
					globalMsg.what = progress;
					globalProgressHandler.sendMessage(globalMsg);	
				}
			}
		}
	}
}
