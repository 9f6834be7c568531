/*
 * Sends one thumbnail request to the peer and arranges for the reply to reach a callback. run()
 * picks the shared socket by role, queues this request's handler in pendingHandlers and writes the
 * request bytes. It never reads the reply itself; the handler, once sent a message whose obj is
 * the Bitmap, calls onImageLoader with it and the requested path.
 */
package com.zenlalio.coolshare.cloneit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LoadImageRequestThread implements Runnable {
	private static final String TAG = "LoadImageRequestThread";
	private String imageRelativePath;
	private int contentType;
	private boolean bReceiverIsGroupOwner;
	private Socket socket = null;
	byte[] ack = new byte[3];
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private NativeImageLoader.NativeImageCallBack mCallBack;
	static final Queue<Handler> pendingHandlers = new ConcurrentLinkedQueue<Handler>();

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * the callback runs there, not on the request thread.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mCallBack.onImageLoader((Bitmap) msg.obj, imageRelativePath);
		}
	};

	public LoadImageRequestThread(String imageRelativePath, int contentType,
			boolean bReceiverIsGroupOwner, NativeImageLoader.NativeImageCallBack callBack) {
		this.imageRelativePath = imageRelativePath;
		this.mCallBack = callBack;
		this.bReceiverIsGroupOwner = bReceiverIsGroupOwner;
		this.contentType = contentType;
	}

	@Override
	public void run() {
		LogUtil.d(TAG, "Be ready to send image relative path.");
		if (bReceiverIsGroupOwner) {
			socket = SingletonServerSocket.getServerSocket();
		} else {
			socket = SingletonSocket.getSocket();
		}

		try {
			// one writer at a time on the shared socket; the old phone answers in request order,
			// and ReceiveCloneitThread hands each icon to the oldest pending handler
			synchronized (socket) {
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				// Queued inside the lock and before writing, so queue order equals the order in
				// which requests reach the socket.
				pendingHandlers.add(mHander);
				// 标识内容类型
				outStream.write(WifiHelper.MESSAGE_LOAD_IMAGE);
				// 标识content的类型
				outStream.write(contentType & 0xff);
				LogUtil.d(TAG, "contentType: " + contentType);
				// 路径长度以单字节发送
				byte imageRelativePathLength = (byte) imageRelativePath.getBytes("UTF-8").length;
				outStream.write(imageRelativePathLength);
				outStream.write(imageRelativePath.getBytes("UTF-8"));
				LogUtil.d(TAG, "imageRelativePath: " + imageRelativePath);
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
		}
	}
}
