/*
 * Listens for Wi-Fi network state broadcasts and passes connect and disconnect events to the
 * WifiBroadCastOperations given at construction. On CONNECTED it calls
 * checkConnectionBroken(true), then hands the current WifiInfo and NetworkInfo to
 * disPlayWifiConResult. On DISCONNECTED it calls checkConnectionBroken(false). Other states are
 * only logged, and broadcasts with any other action are ignored.
 */
package com.zenlalio.coolshare.softap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Parcelable;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.ServiceListFragment;

public class WifiConnectBroadCast extends BroadcastReceiver{
	public static final String TAG = "WifiConnectBroadCast";
	private WifiHotManager.WifiBroadCastOperations operations;
	/**
	 * This is fetched again from the receiving context on every matching broadcast.
	 */
	private WifiManager mWifiManager;
	
	public WifiConnectBroadCast(WifiHotManager.WifiBroadCastOperations operations) {
	      this.operations = operations;
	 }

	@Override
	public void onReceive(Context context, Intent intent) {
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
			Parcelable networkInfoParcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A broadcast that carries no network info is dropped without any callback.
			if(networkInfoParcelable != null) {
				NetworkInfo networkInfo = (NetworkInfo) networkInfoParcelable;
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				// The SSID is read for every state, but only the DISCONNECTED branch uses it, in a
				// log line.
				String wifiName = wifiInfo.getSSID();
				
				switch (networkInfo.getState()) {
				case CONNECTING:
					LogUtil.d(TAG, "CONNECTING");
					break;
				case CONNECTED:
					LogUtil.d(TAG, "CONNECTED");
					LogUtil.d("devlog_8552fd", "wifiInfo.getNetworkId()"+wifiInfo.getNetworkId());
					// The connection check runs before the display call.
					operations.checkConnectionBroken(true);
					operations.disPlayWifiConResult(false, wifiInfo, networkInfo) ;
					break;
				case SUSPENDED:
					LogUtil.d(TAG, "SUSPENDED");
					break;
				case DISCONNECTING:
					LogUtil.d(TAG, "DISCONNECTING");
					break;
				case DISCONNECTED:
					LogUtil.d(TAG, "DISCONNECTED");
					LogUtil.d("devlog222", wifiName);
					operations.checkConnectionBroken(false);
					break;
				case UNKNOWN:
					LogUtil.d(TAG, "UNKNOWN");
					break;
				default:
					break;
				}
				
			}
		}
	}
	

	
	/**
	 * Posts a message with the given what, obj, arg1 and arg2 to ServiceListFragment's handler,
	 * but only while its static pThis is set; otherwise it does nothing.
	 */
	private void sendMessageToUI(int what, Object extraData, int arg1, int arg2) {
		if (ServiceListFragment.pThis != null) {
			Message m = ServiceListFragment.pThis.mHandler
					.obtainMessage(what);
			m.obj = extraData;
			m.arg1 = arg1;
			m.arg2 = arg2;
			m.sendToTarget();
		}
	}

}
