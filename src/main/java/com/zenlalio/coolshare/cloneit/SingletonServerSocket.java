package com.zenlalio.coolshare.cloneit;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Holds one listening socket and the first connection it accepted, shared by all callers.
 */
public class SingletonServerSocket {

	private static ServerSocket serverSocket = null;
	private static Socket socket = null;
	private final static  String TAG = "SingletonServerSocket";
	private SingletonServerSocket() {

	}

	/**
	 * The first call binds and blocks until a peer connects. Later calls return the same
	 * connection without accepting again. On failure the listener is closed and null is returned;
	 * the next call binds and accepts anew.
	 */
	public synchronized static Socket getServerSocket() {
		
		try {
			if (serverSocket == null) {
				serverSocket = new ServerSocket(WifiHelper.SERVER_PORT);
				socket = serverSocket.accept();
			}
		} catch (SocketTimeoutException e) {
			LogUtil.d(TAG, "socket time out");
			closeServerSocket();
			return null;
		} catch (IOException e) {
			LogUtil.d(TAG, "socket error");
			closeServerSocket();
			return null;
		}

		return socket;
	}
	/**
	 * Closes only the listener and leaves the accepted connection open.
	 */
	public static void close(){
		
		if (serverSocket != null) {
			try {
				serverSocket.close();
				
			} catch (IOException e) {
				
				
			}
			LogUtil.d(TAG, "serverSocket closed");
		}
	}
	
	private static void closeServerSocket(){
		
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
			LogUtil.d(TAG, "server socket closed");
		}
	}
}
