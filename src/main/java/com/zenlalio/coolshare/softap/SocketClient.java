/*
 * Holds one target address and, once connectServer runs, one socket. The connect thread sends
 * files over that socket, and acceptMsg later reads text from it on another thread. clearClient
 * closes the socket, which also ends a blocked read. Listener methods are called from background
 * threads, so any UI work in them has to be posted to the main thread.
 */
package com.zenlalio.coolshare.softap;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.SendFileThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The sender's end in hotspot and LAN modes: connects to a SocketServer and runs SendFileThread
 * on the connection; afterwards reads the server's messages.
 */
public class SocketClient {
	private static final String TAG = "SocketClient";
	private String ip;
	private int port;
	private ClientMsgListener mListener;
	private Socket socket;
	/**
	 * Volatile because stopAcceptMessage writes it on one thread while the read loop checks it on
	 * another.
	 */
	private volatile boolean accepting = false;

	public interface ClientMsgListener {
		void handlerHotMsg(String hotMsg);

		void handlerErorMsg(String errorMsg);
	}

	private SocketClient(String ip, int port, ClientMsgListener listener) {
		this.ip = ip;
		this.port = port;
		this.mListener = listener;
	}

	public static SocketClient newInstance(String ip, int port, ClientMsgListener listener) {
		return new SocketClient(ip, port, listener);
	}

	/**
	 * Connects on a background thread and sends the selection there, reporting through the two
	 * handlers. A failed connect goes to handlerErorMsg.
	 */
	public void connectServer(final Activity activity, final Handler handler,
			final Handler globalProgressHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket = new Socket();
					// After 5000 ms without a connection a SocketTimeoutException is thrown; it is
					// an IOException and goes to handlerErorMsg.
					socket.connect(new InetSocketAddress(ip, port), 5000);
					LogUtil.d(TAG, "connected to " + ip + ":" + port);
					// run is called directly, so the sending happens on this thread, which ends
					// when it returns.
					new SendFileThread(socket, activity, handler, globalProgressHandler).run();
				} catch (IOException e) {
					// String.valueOf turns a null message into the text "null" instead of passing
					// null on.
					mListener.handlerErorMsg(String.valueOf(e.getMessage()));
					LogUtil.d(TAG, "connect failed: " + e);
				}
			}
		}).start();
	}

	/**
	 * Reads the server's messages on a background thread, handing each to handlerHotMsg, until the
	 * connection ends or stopAcceptMessage.
	 */
	public void acceptMsg() {
		// The socket is assigned inside the connect thread, so a call made right after
		// connectServer can still find null and do nothing. A second call while one loop is
		// reading is ignored.
		if (socket == null || accepting) {
			return;
		}
		accepting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				try {
					InputStream in = socket.getInputStream();
					int len;
					// The flag is checked only between reads, so stopAcceptMessage takes effect
					// after the next read returns. Each read becomes one handlerHotMsg call of up
					// to 1024 bytes, so one server message can arrive in pieces, or several can
					// arrive joined.
					while (accepting && (len = in.read(buf)) != -1) {
						mListener.handlerHotMsg(new String(buf, 0, len, "UTF-8"));
					}
				} catch (IOException e) {
					LogUtil.d(TAG, "accept message ended: " + e);
				}
				// Cleared on every exit so acceptMsg can start a new loop.
				accepting = false;
			}
		}).start();
	}

	public void clearClient() {
		try {
			if (socket != null) {
				// Closing the socket also makes a blocked read in acceptMsg throw, which ends that
				// loop.
				socket.close();
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "close client failed: " + e);
		}
	}

	public void stopAcceptMessage() {
		accepting = false;
	}
}
