/*
 * Listens on multicast port 1900 for device announcements of the form name_ip and reports the
 * first device not yet sent to the UI. Each parsed announcement is recorded in
 * DiscoverDeviceService.buddies. The first one whose address is missing from sendedBuddies is
 * added there and posted as MSG_DEVICE_FOUND to ServiceListFragment's handler. After that, run
 * returns and the socket closes, so finding another device needs a new run.
 */
package com.zenlalio.coolshare.sdp;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Message;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.DiscoverDeviceService;
import com.zenlalio.coolshare.wifitransfer.MainActivity;
import com.zenlalio.coolshare.wifitransfer.ServiceListFragment;
import com.zenlalio.coolshare.wifitransfer.WiFiP2pService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSocketClient implements Runnable {

	private final static String TAG = "MulticastSocketClient";


	@Override
	public void run() {
		MulticastSocket ms = null;
		try {
			// Binds the fixed port that MulticastSocketServer sends to.
			ms = new MulticastSocket(1900);
			InetAddress addr = InetAddress.getByName("239.255.255.250");
			ms.joinGroup(addr);
			// One buffer is reused for every packet, and datagrams longer than 1024 bytes are cut
			// to that size.
			byte[] buf = new byte[1024];
			WiFiP2pService service;
			WifiP2pDevice device;
			// receive announcements until one comes from a device not yet reported
			while (true) {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);

				ms.receive(dp);

				// Only the first getLength bytes belong to this packet. The rest of the buffer may
				// still hold an older, longer packet.
				byte[] validData = new byte[dp.getLength()];
				System.arraycopy(buf, 0, validData, 0, dp.getLength());
				String receiverInfo = new String(validData);

				LogUtil.d(TAG, "receiver info:" + receiverInfo);
				LogUtil.d(TAG, "address:" + dp.getAddress());
				int index = receiverInfo.lastIndexOf('_');
				if (index < 0) {
					continue;
				}
				String deviceName = receiverInfo.substring(0, index);
				String ipAddress = receiverInfo.substring(index + 1);

				service = new WiFiP2pService();

				device = new WifiP2pDevice();
				device.deviceName = deviceName;
				// The IP string is stored in deviceAddress and becomes the key in both buddy maps.
				device.deviceAddress = ipAddress;

				service.device = device;
				// Every parsed announcement updates buddies, including repeats from devices
				// already known.
				DiscoverDeviceService.buddies.put(device.deviceAddress,
						device.deviceName);
				if (!DiscoverDeviceService.sendedBuddies
						.containsKey(device.deviceAddress)) {
					break;
				}
			}
			// Because the address is marked as sent before posting, later runs skip it.
			DiscoverDeviceService.sendedBuddies.put(
					device.deviceAddress, device.deviceName);
			this.sendMessageToUI(MainActivity.MSG_DEVICE_FOUND, service, 0, 0);

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// closing also leaves the group and frees port 1900
			if (ms != null)
				ms.close();
		}

	}
	
	private void sendMessageToUI(int identify, Object arg, int x, int y) {
		// If no ServiceListFragment instance exists, the message is dropped.
		if (ServiceListFragment.pThis != null) {
			Message msg = ServiceListFragment.pThis.mHandler.obtainMessage(
					identify, arg);
			msg.arg1 = x;
			msg.arg2 = y;

			msg.sendToTarget();
		}

	}

}
