/*
 * Receives a batch of shared contents from one socket peer and writes them under the KuChuan
 * folder on external storage. run reads one type byte per message: a header with the file count,
 * total size and sender identity, then description records keyed by URI, then content records.
 * Each content record looks up its description and streams its bytes to a file, or hands a folder
 * to receiveFolder. Fields carry state across these messages, so the header must come first and
 * each description must precede its content. Per-file progress goes to handler, batch progress
 * goes to globalProgressHandler, and handler always gets DISCONNECT at the end.
 */
package com.zenlalio.coolshare.wifitransfer;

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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ReceiveFileThread implements Runnable {
	private Handler handler;
	private Handler globalProgressHandler;
	private Socket socket = null;
	private InputStream inStream;
	private OutputStream outStream;
	private OutputStream fileOutStream;
	private DataInputStream dis = null;
	private Message msg;
	private Message globalMsg;

	/**
	 * Bytes of finished contents and the header's total; their ratio drives the batch percentage.
	 */
	private long receivedContentSize = 0;
	private long totalContentsize = 0;

	private Activity mActivity;
	private HashMap<String, SelectedContent> mSelectedMap = new HashMap<String, SelectedContent>();
	byte[] ack = new byte[] { 1, 2, 3 };
	/**
	 * Content records handled so far; run stops reading once this equals filecount.
	 */
	private int count = 0;
	private File targetFile = null;
	/**
	 * Contents not yet started; sent as arg1 with batch progress.
	 */
	private int notReceivedFileCount = 0;

	private int filecount = 0;

	/**
	 * folderSize is the described size of the current folder; folderDownloadSize sums the bytes
	 * written for folder entries.
	 */
	private long folderSize = 0;
	private long folderDownloadSize = 0;

	private UserInfo userInfo = new UserInfo();
	private String localIP;

	// overall progress of the folder currently being received
	private int progress = 0;

	final private static String APP_NAME = "KuChuan";
	final private static String TAG = "ReceiveFileThread";

	/**
	 * Only stores the arguments; nothing is read until run.
	 */
	public ReceiveFileThread(Socket socket, Activity activity,
			Handler handler, Handler globalProgressHandler) {
		super();
		this.socket = socket;
		mActivity = activity;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
	}

	@Override
	public void run() {
		try {
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
			LogUtil.d(TAG, "localIP: " + localIP);
			// One message per pass; the first byte selects its kind.
			while (true) {
				byte headtype = (byte) inStream.read();
				LogUtil.d(TAG + "headtype", String.valueOf(headtype));
				// -1: the sender closed the connection before the last content
				if (headtype == -1)
					throw new ReadDataUnEnoughException("network exception:read data unenough");
				// 1: transfer header, 3: content description, 2: content data
				if (headtype == WifiHelper.MESSAGE_HEAD) {
					LogUtil.d(TAG, "Be ready to receive Message");
					byte[] lengthbyte = new byte[4];
					byte[] longLengthByte = new byte[8];

					// Header layout: 4-byte file count, 8-byte total size, 4-byte name length, the
					// UTF-8 nickname, then a fixed-length MAC address.
					Utils.readData(inStream, lengthbyte);
					filecount = Utils.byteArray2Int(lengthbyte);
					// Starts the countdown that is decremented as each content record begins.
					notReceivedFileCount = filecount;
					LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));

					Utils.readData(inStream, longLengthByte);
					totalContentsize = Utils.byteArray2Long(longLengthByte);
					LogUtil.d(TAG, "fileLength: "
							+ Util.convertStorage(totalContentsize));

					Utils.readData(inStream, lengthbyte);
					int senderNameLength = Utils.byteArray2Int(lengthbyte);
					LogUtil.d(TAG,
							"senderNameLength: "
									+ String.valueOf(senderNameLength));
					byte[] senderName = new byte[senderNameLength];

					Utils.readData(inStream, senderName);
					userInfo.nickName = new String(senderName, "UTF-8");
					LogUtil.d(TAG, "senderName: " + userInfo.nickName);

					byte[] senderMacAddress = new byte[WifiHelper.MAC_ADDRESS_LENGTH];

					Utils.readData(inStream, senderMacAddress);

					userInfo.macAddress = new String(senderMacAddress, "UTF-8");
					LogUtil.d(TAG, "senderMacAddress: " + userInfo.macAddress);

					// Broadcasts the sender's UserInfo so the incoming content list can be shown.
					Intent intent = new Intent(
							"net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW");
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("USER_INFO", userInfo);
					intent.putExtras(mBundle);
					mActivity.sendBroadcast(intent);
					LogUtil.d(TAG, "receive content list show broadcar has sended.");
				} else if (headtype == WifiHelper.MESSAGE_FILE_ATTRIBUTE) {
					SelectedContent mSelectedContent;
					byte[] longLengthByte = new byte[8];
					// Description layout: 1-byte URI length, URI, 1-byte type, 1-byte name length,
					// name, 8-byte size; the one-byte lengths cap URI and name at 255 bytes.
					int fileUriLength = inStream.read();
					LogUtil.d(TAG, "fileUriLength: " + fileUriLength);
					// -1 here and at the other one-byte lengths: the sender closed the connection
					if (fileUriLength == -1)
						throw new ReadDataUnEnoughException("network exception:read data unenough");
					byte[] fileUri = new byte[fileUriLength];

					Utils.readData(inStream, fileUri);
					LogUtil.d(TAG, "fileUri: " + new String(fileUri, "UTF-8"));

					int filetype = inStream.read();
					LogUtil.d(TAG, "filetype: " + String.valueOf(filetype));

					int fileNameLength = inStream.read();
					if (fileNameLength == -1)
						throw new ReadDataUnEnoughException("network exception:read data unenough");
					byte[] fileName = new byte[fileNameLength];
					Utils.readData(inStream, fileName);
					LogUtil.d(TAG, "fileName: " + new String(fileName, "UTF-8"));

					Utils.readData(inStream, longLengthByte);
					long fileLength = Utils.byteArray2Long(longLengthByte);

					LogUtil.d(TAG, "fileLength: "
							+ Util.convertStorage(fileLength));

					mSelectedContent = new SelectedContent();
					mSelectedContent.contentType = filetype;
					mSelectedContent.contentSize = fileLength;
					mSelectedContent.contentName = (new String(fileName,
							"UTF-8"));
					mSelectedContent.contentUri = new String(fileUri, "UTF-8");
					// Keyed by URI; a repeated URI replaces the earlier description.
					mSelectedMap.put(mSelectedContent.contentUri,
							mSelectedContent);

				} else if (headtype == WifiHelper.MESSAGE_CONTENT) {
					LogUtil.d(TAG, "Be ready to receive Content");
					// Decremented before the bytes arrive, so arg1 counts the contents still left
					// after this one.
					notReceivedFileCount--;
					// READY_RECEIVE_FILE is sent only once, ahead of the first content.
					if (count == 0) {
						msg = handler.obtainMessage();
						msg.what = WifiHelper.READY_RECEIVE_FILE;
						handler.sendMessage(msg);
					}

					int fileUriLength = inStream.read();
					if (fileUriLength == -1)
						throw new ReadDataUnEnoughException("network exception:read data unenough");
					byte[] fileUri = new byte[fileUriLength];

					Utils.readData(inStream, fileUri);
					// The content record names its description by URI, which must already be in
					// the map.
					String mapKey = new String(fileUri, "UTF-8");
					SelectedContent mSelectedContent = mSelectedMap
							.get(mapKey);

					msg = handler.obtainMessage();
					// what -1 hands handler the description of the content that is starting.
					msg.what = -1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("mSelectedContent", mSelectedContent);
					msg.setData(bundle);
					handler.sendMessage(msg);

					LogUtil.d(TAG, String.valueOf(mSelectedMap.size()));

					String fileWihtExt = null;
					switch (mSelectedContent.contentType) {

					case SelectedContent.TYPE_APPLICATIONS:
						// installed apps are sent without the extension
						if (!mSelectedContent.contentUri
								.startsWith("file:///storage")) {
							// For example, name Foo with a non-storage URI is saved as Foo.apk.
							fileWihtExt = mSelectedContent.contentName + ".apk";
						} else {
							fileWihtExt = mSelectedContent.contentName;
						}

						break;

					default:
						fileWihtExt = mSelectedContent.contentName;
						break;
					}

					// type 7 is a folder
					if (mSelectedContent.contentType != SelectedContent.TYPE_FOLDER) {
						LogUtil.d(TAG, "Content's type is"
								+ mSelectedContent.contentType);
						// Throws IOException if the name resolves outside the app folder; an
						// existing file of that name is overwritten by the stream below.
						targetFile = resolveInAppFolder(fileWihtExt);
						File parentFile = new File(targetFile.getParent());
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}
						targetFile.createNewFile();

						LogUtil.d(TAG, "server: copying files "
								+ targetFile.toString());
						fileOutStream = new FileOutputStream(targetFile);

						byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];

						long fileSize = mSelectedContent.contentSize;
						LogUtil.d(TAG + " fileSize: ", String.valueOf(fileSize));
						long currentsize = 0;
						long lesslen = 0;
						int progress = 0;

						// Each pass reads at most the remaining byte count, so the bytes of the
						// next message stay on the stream.
						while (true) {
							lesslen = fileSize - currentsize;
							// A zero size breaks at once, so an empty file sends no progress
							// message.
							if (lesslen == 0) {
								receivedContentSize += fileSize;
								break;
							} // end if

							int len = -1;
							if (lesslen > buf.length) {
								len = inStream.read(buf, 0, buf.length);
							} else {
								len = inStream.read(buf, 0, (int) lesslen);
							} // end if ... else ...

							if (len != -1) {
								fileOutStream.write(buf, 0, len);
								currentsize += len;

								// Worked example: 1500 of 3000 bytes gives 50; the cast truncates
								// 2999 of 3000 to 99, so 100 and the filePath bundle arrive only
								// with the last chunk.
								progress = (int) ((double) currentsize
										/ fileSize * 100);
								msg = handler.obtainMessage();
								msg.what = progress;
								if (progress == 100) {
									Bundle bundle1 = new Bundle();
									bundle1.putSerializable("filePath",
											targetFile.getPath());
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss.SSS");
									String transferTime = df.format(new Date());
									bundle1.putSerializable("transferTime",
											transferTime);
									msg.setData(bundle1);
								}
								handler.sendMessage(msg);

								globalMsg = globalProgressHandler
										.obtainMessage();
								// Counts finished contents plus this one; for example, 2000 done
								// plus 1500 of 7000 gives 50.
								globalMsg.what = (int) ((double) (receivedContentSize + currentsize)
										/ totalContentsize * 100);
								globalMsg.arg1 = notReceivedFileCount;
								globalProgressHandler.sendMessage(globalMsg);
							} else {
								throw new ReadDataUnEnoughException("network exception:read data unenough");
							}

						}// while

					} else {
						LogUtil.d(TAG, "Content's type is Folder");
						folderSize = mSelectedContent.contentSize;
						targetFile = resolveInAppFolder(fileWihtExt);
						LogUtil.d(TAG, "file path:" + targetFile.getPath());
						// Wraps the same socket stream; receiveFolder reads entries until its end
						// marker.
						dis = new DataInputStream(inStream);
						receiveFolder();
						// receiveFolder reports completion only for a non-empty folder, so an
						// empty one is reported here.
						if (folderSize == 0) {
							msg = handler.obtainMessage();
							msg.what = 100;
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss.SSS");
							String transferTime = df.format(new Date());
							Bundle bundle1 = new Bundle();
							bundle1.putSerializable("transferTime", transferTime);
							bundle1.putSerializable("filePath",
									targetFile.getPath());
							msg.setData(bundle1);
							handler.sendMessage(msg);

							globalMsg = globalProgressHandler.obtainMessage();
							// A zero total would divide by zero, so 100 is sent directly.
							if (totalContentsize == 0) {
								globalMsg.what = 100;
								globalMsg.arg1 = notReceivedFileCount;
								globalProgressHandler.sendMessage(globalMsg);
							} else {
								globalMsg.what = (int) ((double) (receivedContentSize)
										/ totalContentsize * 100);
								globalMsg.arg1 = notReceivedFileCount;
								globalProgressHandler.sendMessage(globalMsg);
							}
						}
					}

					// Every content record counts, folder or file; the filecount-th one ends the
					// loop normally.
					count++;
					if (count == filecount)
						break;
				}
			} // while

		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (outStream != null)
					outStream.close();
				if (fileOutStream != null)
					fileOutStream.close();
				if (inStream != null)
					inStream.close();
				if (socket != null) {

					socket.close();
					LogUtil.d(TAG, "socket closed");

				}
			} catch (IOException e1) {

				e1.printStackTrace();

			}
		} catch (ReadDataUnEnoughException e) {
			e.printStackTrace();
			msg = handler.obtainMessage();
			msg.what = WifiHelper.READ_DATA_UNENOUGH;
			handler.sendMessage(msg);
		}

		finally {
			try {
				if (fileOutStream != null)
					fileOutStream.close();
			} catch (IOException e) {

				e.printStackTrace();

			}
			msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("LOCAL_IP", localIP);
			msg.setData(bundle);
			msg.what = WifiHelper.DISCONNECT;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Builds KuChuan/name under external storage and compares canonical paths, so a name such as
	 * ../x that leaves the folder raises IOException; the folder itself is accepted.
	 */
	private static File resolveInAppFolder(String name) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory()
				+ File.separator + APP_NAME);
		File file = new File(base.getPath() + File.separator + name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(basePath)
				&& !filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Reads folder entries until the end byte 2. Each entry is a 1-byte name length, the name, a
	 * type byte and, for files, an 8-byte size followed by the data. Entry names are resolved
	 * against the app folder itself, so each carries its own relative path.
	 */
	private void receiveFolder() throws IOException, ReadDataUnEnoughException {

		while (true) {
			byte isEnd = (byte) dis.read();

			LogUtil.d(TAG, "isEnd:" + String.valueOf(isEnd == 2));
			// -1: the sender closed the connection inside the folder
			if (isEnd == -1)
				throw new ReadDataUnEnoughException("network exception:read data unenough");

			if (isEnd == 2) {
				if (folderSize != 0) {
					msg = handler.obtainMessage();
					msg.what = 100;
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS");
					String transferTime = df.format(new Date());
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("transferTime", transferTime);
					bundle1.putSerializable("filePath", targetFile.getPath());
					msg.setData(bundle1);
					handler.sendMessage(msg);
				}

				// progress still holds the batch percentage from the last chunk, so 100 here means
				// that chunk completed the whole batch.
				if (progress == 100) {
					globalMsg = globalProgressHandler.obtainMessage();
					globalMsg.what = 100;
					globalMsg.arg1 = notReceivedFileCount;
					globalProgressHandler.sendMessage(globalMsg);
				}

				return;
			}

			int fileNameLength = dis.read();
			if (fileNameLength == -1)
				throw new ReadDataUnEnoughException("network exception:read data unenough");

			byte[] fileName = new byte[fileNameLength];

			Utils.readData(dis, fileName);

			LogUtil.d(TAG, "fileName: " + new String(fileName, "UTF-8"));

			// The same outside-the-folder check applies to every entry.
			File file = resolveInAppFolder(new String(fileName, "UTF-8"));

			byte isFile = (byte) dis.read();

			LogUtil.d(TAG, "isFile:" + String.valueOf(isFile == WifiHelper.IS_FILE));

			// 2 marks a directory entry; mkdirs also makes KuChuan when a folder comes first
			if (isFile == WifiHelper.IS_FOLDER) {
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				if (!file.exists()) {
					file.createNewFile();
				}

				byte[] longLengthbyte = new byte[8];

				// dis wraps inStream, so both read from the same socket bytes.
				Utils.readData(inStream, longLengthbyte);
				long fileSize = Utils.byteArray2Long(longLengthbyte);
				LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));
				fileOutStream = new FileOutputStream(file);
				// Reset for each file; after the loop it keeps the last batch percentage.
				progress = 0;
				long currentsize = 0;
				long currentFileSize = fileSize;
				byte[] buf = new byte[WifiHelper.BUFFER_LENGTH];
				long lesslen = 0;
				int len = -1;
				while (true) {

					// Reads stop at the entry's size, so the next entry's marker stays unread.
					lesslen = currentFileSize - currentsize;
					if (lesslen == 0) {
						folderDownloadSize += currentFileSize;
						receivedContentSize += currentFileSize;
						break;

					}
					if (lesslen > buf.length) {
						len = dis.read(buf, 0, buf.length);

					} else {
						len = dis.read(buf, 0, (int) lesslen);

					}
					if (len == -1)
						throw new ReadDataUnEnoughException("network exception:read data unenough");
					fileOutStream.write(buf, 0, len);
					currentsize += len;

					// No per-file message is sent for folder entries; arg1 is -1 here instead of
					// the remaining count.
					progress = (int) ((double) (receivedContentSize + currentsize)
							/ totalContentsize * 100);

					LogUtil.d(TAG, "progress:" + progress);

					globalMsg = globalProgressHandler.obtainMessage();
					globalMsg.what = progress;
					globalMsg.arg1 = -1;
					globalProgressHandler.sendMessage(globalMsg);

				} // while
			}
		}

	}
}
