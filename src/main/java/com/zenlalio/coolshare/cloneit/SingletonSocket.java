package com.zenlalio.coolshare.cloneit;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One client socket shared by the whole process, connected on first use.
 */
public class SingletonSocket {

	private static Socket socket = new Socket();
	private final static  String TAG = "SingletonSocket";
	private SingletonSocket() {

	}

	/**
	 * Connects to the fixed owner address with a 5 second timeout when not yet connected. Returns
	 * null on timeout or any I/O error.
	 */
	public synchronized static Socket getSocket() {
		
		try {
			if (!socket.isConnected()) {
				LogUtil.i(TAG, "ServerInfo.ip: 192.168.49.1ServerInfo.port : 8868");
				
				socket.connect(new InetSocketAddress("192.168.49.1", 8868), 5000);
			}
		} catch (SocketTimeoutException e) {
			LogUtil.d(TAG, "socket timeout");
			return null;
		} catch (IOException e) {
			LogUtil.d(TAG, "socket error");
			return null;
		}

		return socket;
	}
	
	public static void close(){
		
		if (socket != null &&socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				LogUtil.d(TAG, "socket time out");
			}
		}
	}
}
