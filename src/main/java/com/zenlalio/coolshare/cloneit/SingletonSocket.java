package com.zenlalio.coolshare.cloneit;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One client socket shared by the whole process, connected on first use.
 */
public class SingletonSocket {

	private static Socket socket = new Socket();
	private static InetAddress ownerAddress;
	private final static  String TAG = "SingletonSocket";
	private SingletonSocket() {

	}

	/**
	 * Keeps the group owner's address for getSocket().
	 */
	public synchronized static Socket getSocket(InetAddress address) {
		ownerAddress = address;
		return getSocket();
	}

	/**
	 * Connects a new socket to the group owner's address with a 5 second timeout when not yet
	 * connected or once closed. Returns null on timeout or any I/O error.
	 */
	public synchronized static Socket getSocket() {
		
		try {
			if (!socket.isConnected() || socket.isClosed()) {
				LogUtil.i(TAG, "ServerInfo.ip: " + ownerAddress + "ServerInfo.port : 8868");
				
				// a socket whose connect failed, or that was closed, cannot connect again
				socket = new Socket();
				socket.connect(new InetSocketAddress(ownerAddress, WifiHelper.SERVER_PORT), 5000);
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
