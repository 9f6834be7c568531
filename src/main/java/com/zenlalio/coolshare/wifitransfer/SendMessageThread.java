/*
 * Sends a batch header that lists every selected item's URI, type, name and size. It then waits
 * for the receiver to reply with its address and streams each item through a SendContentThread on
 * the same socket. The address is posted with code 101 on the handler. An IOException ends the run
 * and closes the socket, and an InterruptedException during the pause ends it without closing.
 * Unlike SendFileThread, this header has no batch byte total; the total is computed only for the
 * progress offsets.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.settings.UserInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessageThread extends Thread {

	private final static String TAG = "SendMessageThread";
	private Socket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private Map<Uri, SelectedContent> mSelectedMap = new HashMap<Uri, SelectedContent>();
	private UserInfo userInfo = null;
	private Handler handler = null;
	private Handler globalProgressHandler = null;
	byte[] ack = new byte[3];
	private Activity mActivity;

	public SendMessageThread(Socket socket,
			Map<Uri, SelectedContent> mSelectedMap, UserInfo userInfo,
			Handler handler, Handler globalProgressHandler, Activity mActivity) {
		super();
		this.socket = socket;
		this.mSelectedMap = mSelectedMap;
		this.userInfo = userInfo;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
		this.mActivity = mActivity;
	}

	public void run() {

		// send network data
		try {
			outStream = socket.getOutputStream();
			inStream = socket.getInputStream();
			LogUtil.d(TAG, "Sending message.");
			LogUtil.d(TAG, "start send message:" + System.currentTimeMillis());

			// send message start flag
			outStream.write(WifiHelper.MESSAGE_HEAD);

			// send file count
			int filecount = mSelectedMap.size();
			outStream.write(Utils.int2ByteArray(filecount));
			LogUtil.d(TAG, "filecount: " + String.valueOf(filecount));

			// send sender name
			int senderNameLength = (userInfo.nickName.getBytes().length);
			outStream.write(Utils.int2ByteArray(senderNameLength));
			LogUtil.d(TAG, "senderNameLength: " + String.valueOf(senderNameLength));
			
			byte[] senderName = userInfo.nickName.getBytes("UTF-8");
			outStream.write(senderName);
			LogUtil.d(TAG, "senderName: " + userInfo.nickName);
			
			for (SelectedContent selectedContent : mSelectedMap.values()) {
				// send fileUri
				byte fileUriLength = (byte) selectedContent.contentUri
						.getBytes("UTF-8").length;
				outStream.write(fileUriLength);
				outStream.write(selectedContent.contentUri.getBytes("UTF-8"));
				LogUtil.d(TAG, "fileUri: " + selectedContent.contentUri);

				// send file type
				byte filetype = (byte) selectedContent.contentType;
				outStream.write(filetype);
				LogUtil.d(TAG, "filetype: " + String.valueOf(filetype));

				// send file name
				byte fileNameLength = (byte) (selectedContent.contentName
						.getBytes("UTF-8").length);
				outStream.write(fileNameLength);
				outStream.write(selectedContent.contentName.getBytes("UTF-8"));
				LogUtil.d(TAG, "fileName: " + selectedContent.contentName);

				// send file size
				long fileSize = selectedContent.contentSize;
				outStream.write(Utils.long2ByteArray(fileSize));
				LogUtil.d(TAG, "fileSize: " + Util.convertStorage(fileSize));

			}
			LogUtil.d(TAG, "finish send message:" + System.currentTimeMillis());

			// receive the receiver's IP address
			DataInputStream dis = new DataInputStream(inStream);
			int localIPLength = dis.readUnsignedByte();
			LogUtil.d(TAG, "localIPLength: " + String.valueOf(localIPLength));
			byte[] localIP = new byte[localIPLength];
			dis.readFully(localIP);
			LogUtil.d(TAG, "localIP: " + new String(localIP, "UTF-8"));
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("RECEIVER_ADDRESS", new String(localIP, "UTF-8"));
			msg.setData(bundle);
			msg.what = 101;

			// write log
			LogUtil.d(TAG, "Be ready to send Message.");
			handler.sendMessage(msg);

			// send file
			Thread.sleep(200);
			LogUtil.d(TAG, "Be ready to send Content.");

			int count = 1;
			long sendedContentSize = 0;

			// The total is summed after the header is sent, so it only feeds the global percentage
			// in each sender.
			long totalContentSize = 0;
			for (SelectedContent selectedContent : mSelectedMap.values()) {
				totalContentSize = totalContentSize+ selectedContent.contentSize;
			}

			List<Runnable> runnableList = new ArrayList<Runnable>();
			// The same map is iterated again unchanged, so items are sent in the order the header
			// listed them. With sizes 10, 20 and 30 the offsets passed are 0, 10 and 30, against a
			// total of 60.
			for (SelectedContent selectedContent : mSelectedMap.values()) {
				boolean isLastThread = false;
				if (count == filecount) {
					isLastThread = true;
				}

				final SendContentThread sendContentThread = new SendContentThread(
						socket, mActivity, selectedContent, handler, isLastThread,
						globalProgressHandler, sendedContentSize, totalContentSize);
				sendedContentSize = sendedContentSize + selectedContent.contentSize;
				runnableList.add(sendContentThread);
				count++;
			}

			SyncManager syncManager = new SyncManager(runnableList);
			syncManager.run();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
