/*
 * Listens for Wi-Fi Direct connection-change broadcasts and reports each completed connection to
 * the callback given at construction. For each such broadcast it fetches the P2P and Wi-Fi system
 * services, reads the network state from the intent and the current Wi-Fi connection info, and
 * logs the state. Only on CONNECTED does it call disPlayP2pConResult, passing false, the Wi-Fi
 * info and the network info. Broadcasts with any other action are ignored.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.zenlalio.coolshare.bottombar.LogUtil;

public class WifiP2pConnectBroadcast extends BroadcastReceiver {

	private WifiP2pManager mWifiP2pManager;
	private WifiManager mWifiManager;
	private final static String TAG = "WifiP2pConnecBroadcast";
	private String fromWhichActivity;
	private WifiP2pDevice mThisDevice = null;
	private boolean disconnectConnection = false;
	private WifiDirectManager.WifiP2pBroadCastOperations operations;

	public WifiP2pConnectBroadcast(WifiDirectManager.WifiP2pBroadCastOperations operations) {
		this.operations = operations;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a broadcast with no action yields false instead of
		// a NullPointerException.
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			mWifiP2pManager = (WifiP2pManager) context
					.getSystemService(Context.WIFI_P2P_SERVICE);
			mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			NetworkInfo mNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			LogUtil.d(TAG, "NetworkInfo isConnected: "
					+ String.valueOf(mNetworkInfo.isConnected()));
			// The cases cover all six NetworkInfo.State values, and only CONNECTED does more than
			// log.
			switch (mNetworkInfo.getState()) {
			case CONNECTING:
				LogUtil.d(TAG, "CONNECTING");
				break;
			case CONNECTED:
				LogUtil.d(TAG, "CONNECTED");
				operations.disPlayP2pConResult(false, wifiInfo, mNetworkInfo);
				break;
			case SUSPENDED:
				LogUtil.d(TAG, "SUSPENDED");
				break;
			case DISCONNECTING:
				LogUtil.d(TAG, "DISCONNECTING");
				break;
			case DISCONNECTED:
				LogUtil.d(TAG, "DISCONNECTED");
				break;
			case UNKNOWN:
				LogUtil.d(TAG, "UNKNOWN");
				break;
			}
		}
	}

}
