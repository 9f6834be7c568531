/*
 * Announces this device by sending deviceName_ip to multicast port 1900 every six seconds, for
 * MulticastSocketClient to pick up. The loop runs until it is interrupted during the sleep or hits
 * an I/O error.
 */
package com.zenlalio.coolshare.sdp;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSocketServer implements Runnable {

	private final static String TAG = "MulticastSocketServer";

	private String myInfo;

	public MulticastSocketServer(String deviceName, int ipAddress) {
		// "device02_192.168.1.100"
		myInfo = deviceName + "_" + intToIp(ipAddress);
		LogUtil.d(TAG, myInfo);
	}

	@Override
	public void run() {
		try {
			// Sends from any free local port; only the destination port is fixed.
			MulticastSocket ms = new MulticastSocket();
			InetAddress addr = InetAddress.getByName("239.255.255.250");
			ms.joinGroup(addr);
			while (true) {
				byte[] buf = myInfo.getBytes();
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				dp.setAddress(addr);
				dp.setPort(1900);
				ms.send(dp);
				Thread.sleep(6000);
			}

		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Reads the int low byte first, so the lowest byte becomes the first octet. For example,
	 * 0x6401A8C0 gives 192.168.1.100.
	 */
	private String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
