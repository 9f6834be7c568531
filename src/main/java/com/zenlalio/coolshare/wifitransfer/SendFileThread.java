/*
 * Sends a whole batch, taken from the selection map held by MainActivity, over one socket. The
 * header carries the item count, the batch byte total, the sender's nickname and its MAC address.
 * Contacts are first exported to a vCard file, and that file's length becomes their size before
 * the total is written. After the header it posts code 101 with a fixed server address on the
 * handler. It then builds one SendContentThread per item with running byte offsets and hands the
 * list to SyncManager, which is run on this same thread.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.settings.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SendFileThread implements Runnable{
	private static final String TAG = "SendFileThread";
	private Socket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private Activity mActivity = null;
	private Handler handler = null;
	private HashMap<Uri, SelectedContent> mSelectedMap = null;
	private ArrayList<SelectedContent> mContentList = new ArrayList<SelectedContent>();
	private UserInfo userInfo;
	private Handler globalProgressHandler = null;
	private final int THREAD_COUNT = 10;
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(
			THREAD_COUNT, THREAD_COUNT, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	
	public SendFileThread(Socket socket, Activity activity,Handler handler, Handler globalProgressHandler) {
		super();
		this.socket = socket;
		this.mActivity = activity;
		this.handler = handler;
		this.globalProgressHandler = globalProgressHandler;
	}

	@Override
	public void run() {
		userInfo  = new UserInfo();
		SharedPreferences sharedPref = mActivity.getSharedPreferences(
				"share_vlaue", Context.MODE_PRIVATE);
		userInfo.nickName = sharedPref.getString("deviceMode", "");
		userInfo.macAddress = Utils.getLocalMacAddress(mActivity);
		// The activity must be a MainActivity; any other Activity makes this cast throw.
		mSelectedMap = ((MainActivity) mActivity).getmSelectMap();

		// send network data
		LogUtil.d(TAG, "Be ready to send message.");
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
			long totalContentSize = 0;
			for (SelectedContent selectedContent : mSelectedMap.values()) {
				// content type 1 is a contact, exported to a vCard file first
				if (selectedContent.contentType == SelectedContent.TYPE_CONTACTS) {
					if (selectedContent.diffField != null) {
						LogUtil.d(TAG, "fileType: Contact");
						List<Long> contactIDs = new ArrayList<Long>();
						contactIDs.add(Long.valueOf(selectedContent.diffField));
						Util.composerToVCard(mActivity,
								contactIDs,
								selectedContent.imageFiled);

						// The size is stored on the entry found by parsing contentUri as the key,
						// so that entry must be present under that Uri.
						mSelectedMap.get(Uri.parse(selectedContent.contentUri)).contentSize = (new File(
								selectedContent.imageFiled)).length();
					}
				}
				totalContentSize = totalContentSize + selectedContent.contentSize;
			}
			outStream.write(Utils.long2ByteArray(totalContentSize));
			LogUtil.d(TAG, "fileSize: " + Util.convertStorage(totalContentSize));


			// send sender name
			int senderNameLength = (userInfo.nickName.getBytes().length);
			outStream.write(Utils.int2ByteArray(senderNameLength));
			LogUtil.d(TAG, "senderNameLength: " + String.valueOf(senderNameLength));

			byte[] senderName = userInfo.nickName.getBytes("UTF-8");
			outStream.write(senderName);
			LogUtil.d(TAG, "senderName: " + userInfo.nickName);

			// send sender mac address
			byte[] localMacAddress = userInfo.macAddress.getBytes("UTF-8");
			outStream.write(localMacAddress);
			LogUtil.d(TAG, "localMacAddress: " + userInfo.macAddress);
			
			// Code 101 carries the receiver address in the bundle; here it is always the constant
			// WifiHelper.SOFTAP_IP_SERVER rather than a value read from the peer.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("RECEIVER_ADDRESS",
					WifiHelper.SOFTAP_IP_SERVER);
			msg.setData(bundle);
			msg.what = 101;

			
			LogUtil.d(TAG, "Be ready to send Message.");
			handler.sendMessage(msg);


			// send file
			Thread.sleep(200);
			LogUtil.d(TAG, "Be ready to send Content.");
			int count = 1;
			long sendedContentSize = 0;
			List<Runnable> runnableList = new ArrayList<Runnable>();
			// The map is not changed between the header loop and this loop, so the runnables
			// follow the same order. count marks the final entry as the last thread, and each
			// sender receives the bytes of the items ahead of it.
			for (SelectedContent selectedContent : mSelectedMap.values()) {
				boolean isLastThread = false;
				if (count == filecount) {
					isLastThread = true;
				}

				SendContentThread sendContentThread = new SendContentThread(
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
