/*
 * Runs an accept loop on one background thread and starts a receiving thread for each connection
 * it accepts. Each connection is also added to a shared list: sendMsgToAllCLients writes to a copy
 * of that list, and clearServer closes and empties it. stopListner ends the loop by clearing the
 * flag and closing the server socket. The list is guarded by its own lock because the accept
 * thread adds to it while other threads copy it or clear it.
 */
package com.zenlalio.coolshare.softap;

import android.app.Activity;
import android.os.Handler;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.ReceiveFileThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiver's end in hotspot and LAN modes: accepts senders on one port and runs a
 * ReceiveFileThread on each connection.
 */
public class SocketServer {
	private static final String TAG = "SocketServer";
	private int port;
	private ServerMsgListener mListener;
	private ServerSocket serverSocket;
	private final List<Socket> clients = new ArrayList<Socket>();
	/**
	 * Volatile because stopListner writes it while the accept thread reads it.
	 */
	private volatile boolean listening = false;

	public interface ServerMsgListener {
		void handlerHotMsg(String hotMsg);

		void handlerErorMsg(String errorMsg);
	}

	private SocketServer(int port, ServerMsgListener listener) {
		this.port = port;
		this.mListener = listener;
	}

	public static SocketServer newInstance(int port, ServerMsgListener listener) {
		return new SocketServer(port, listener);
	}

	/**
	 * Listens on a background thread until stopListner. Each accepted sender is reported with
	 * Global.INT_SERVER_SUCCESS and received on its own thread through the two handlers.
	 */
	public void beginListen(final Activity activity, final Handler handler,
			final Handler globalProgressHandler) {
		// Set on the caller's thread so the loop condition is already true when the thread starts.
		listening = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					serverSocket = new ServerSocket();
					// Reuse lets a restarted server bind the port while the previous socket on it
					// is still closing.
					serverSocket.setReuseAddress(true);
					serverSocket.bind(new InetSocketAddress(port));
					LogUtil.d(TAG, "listening on " + port);
					while (listening) {
						// accept blocks; the flag is checked only after it returns, so stopping
						// relies on closing the server socket.
						Socket socket = serverSocket.accept();
						synchronized (clients) {
							clients.add(socket);
						}
						// Reported on the accept thread, before receiving starts for this sender.
						mListener.handlerHotMsg(Global.INT_SERVER_SUCCESS);
						new Thread(new ReceiveFileThread(socket, activity, handler,
								globalProgressHandler)).start();
					}
				} catch (IOException e) {
					// stopListner closes the server socket, which ends accept() here as well.
					if (listening) {
						// While still listening an exception is a real failure, such as the port
						// already being in use. After stopListner it is the expected result of
						// closing the socket and is not reported.
						mListener.handlerErorMsg(String.valueOf(e.getMessage()));
					}
					LogUtil.d(TAG, "stop listening: " + e);
				}
			}
		}).start();
	}

	/**
	 * Writes msg to every connected sender, off the calling thread.
	 */
	public void sendMsgToAllCLients(final String msg) {
		final List<Socket> targets;
		synchronized (clients) {
			// The copy lets writes proceed without the lock, and clearServer cannot change the
			// list while the loop runs.
			targets = new ArrayList<Socket>(clients);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Socket socket : targets) {
					try {
						// A failed write is logged and the remaining senders still get the
						// message; the failed socket stays in the list.
						socket.getOutputStream().write(msg.getBytes("UTF-8"));
						socket.getOutputStream().flush();
					} catch (IOException e) {
						LogUtil.d(TAG, "send to client failed: " + e);
					}
				}
			}
		}).start();
	}

	/**
	 * Closes every sender connection.
	 */
	public void clearServer() {
		synchronized (clients) {
			for (Socket socket : clients) {
				try {
					socket.close();
				} catch (IOException e) {
					LogUtil.d(TAG, "close client failed: " + e);
				}
			}
			// Emptied after closing, so a later broadcast does not reach these sockets.
			clients.clear();
		}
	}

	public void stopListner() {
		listening = false;
		try {
			if (serverSocket != null) {
				// Closing makes the blocked accept throw, which ends the loop.
				serverSocket.close();
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "close server failed: " + e);
		}
	}
}
