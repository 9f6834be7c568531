/*
 * Answers thumbnail requests from the peer, one after another, until the stream ends. Each pass
 * reads a content-type byte, a one-byte path length and that many UTF-8 path bytes. It then builds
 * a Bitmap: an APK's icon for applications, or a MediaStore mini-kind thumbnail for videos, where
 * the path string holds the numeric media id. It replies with a four-byte length from
 * Utils.int2ByteArray followed by the bytes from Utils.bitmap2Bytes, so replies leave in the order
 * requests arrive.
 */
package com.zenlalio.coolshare.cloneit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LoadImageResponseThread implements Runnable {
	private static final String TAG = "LoadImageResponseThread";
	private Socket socket = null;
	private InputStream inStream = null;
	private OutputStream outStream = null;
	byte[] ack = new byte[3];
	private Activity mActivity;

	public LoadImageResponseThread(Activity activity, Socket socket) {
		this.mActivity = activity;
		this.socket = socket;
	}

	@Override
	public void run() {
		LogUtil.d(TAG, "Be ready to receive image relative path.");

		try {
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
			// 先接受图片的相对路径
			while (true) {
				int contentType = inStream.read();
				LogUtil.d(TAG, "contentType: " + contentType);

				int imageRelativePathLength = inStream.read();
				LogUtil.d(TAG, "imageRelativePathLength: "
						+ imageRelativePathLength);
				// 对端关闭连接
				if (contentType < 0 || imageRelativePathLength < 0) {
					throw new IOException("end of stream");
				}
				byte[] imageRelativePathBytes = new byte[imageRelativePathLength];
				// readFully waits for all the path bytes, since one read may return fewer than
				// asked.
				new DataInputStream(inStream).readFully(imageRelativePathBytes);
				String imageRelativePath = new String(imageRelativePathBytes, "UTF-8");
				LogUtil.d(TAG, "imageRelativePath: " + imageRelativePath);

				Bitmap mBitmap = null;
				switch (contentType) {
				case SelectedContent.TYPE_APPLICATIONS:
					Drawable itemIcon = Util.getApkIcon(mActivity, imageRelativePath);
					mBitmap = Utils.drawable2Bitmap(itemIcon);
					break;

				case SelectedContent.TYPE_VIDEOS:
					mBitmap = MediaStore.Video.Thumbnails.getThumbnail(mActivity.getContentResolver(), 
							Long.valueOf(imageRelativePath), MediaStore.Video.Thumbnails.MINI_KIND, null);
					break;

				default:
					break;
				}
				// 再发送图片
				byte[] buffer = Utils.bitmap2Bytes(mBitmap);
				int iconBufferLength = buffer.length;
				// 编码前4位存储图标的长度
				outStream.write(Utils.int2ByteArray(iconBufferLength));

				int i = 0;
				byte[] packBuffer = new byte[WifiHelper.BUFFER_LENGTH];
				// Full BUFFER_LENGTH packets go out while at least one full buffer remains, then
				// the tail; 2*BUFFER_LENGTH+100 bytes become two full packets and a 100-byte tail,
				// and an exact multiple leaves an empty tail.
				while (iconBufferLength / WifiHelper.BUFFER_LENGTH != 0) {
					System.arraycopy(buffer, WifiHelper.BUFFER_LENGTH * i, packBuffer, 0,
							WifiHelper.BUFFER_LENGTH);
					iconBufferLength -= WifiHelper.BUFFER_LENGTH;
					i++;
					outStream.write(packBuffer);
				}

				byte[] waitForSendBuffer = new byte[iconBufferLength];
				System.arraycopy(buffer,
						WifiHelper.BUFFER_LENGTH * i, waitForSendBuffer, 0,
						iconBufferLength);
				outStream.write(waitForSendBuffer);
				// Flushing after each reply pushes it out before the next blocking read of a
				// request.
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// socket不为null
			// 且连接有效，则关闭
			if (socket != null) {
				if (socket.isConnected()) {
					try {
						socket.close();
					} catch (IOException e1) {
						LogUtil.d(TAG, "socket time out");
					}
				}
			}
		}
	}
}
