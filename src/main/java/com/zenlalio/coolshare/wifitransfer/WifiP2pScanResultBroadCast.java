/*
 * Connects Wi-Fi P2P peer change broadcasts to the service list screen. It finds the fragment
 * tagged scanned_service_list and passes it as the PeerListListener of requestPeers.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

/**
 * On each peers-changed broadcast asks for the peer list, which goes to the ServiceListFragment
 * shown in the activity.
 */
public class WifiP2pScanResultBroadCast extends BroadcastReceiver {
	private WifiP2pManager mWifiP2pManager;
	private Channel mChannel;
	private Activity mActivity;

	public WifiP2pScanResultBroadCast(WifiP2pManager manager, Channel channel, Activity activity) {
		this.mWifiP2pManager = manager;
		this.mChannel = channel;
		this.mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
			// The fragment under this tag must be a ServiceListFragment, or the cast throws.
			ServiceListFragment fragment = (ServiceListFragment) mActivity.getFragmentManager()
					.findFragmentByTag("scanned_service_list");
			// While that fragment isn't added, the change is dropped, and the next broadcast asks
			// again.
			if (fragment != null) {
				mWifiP2pManager.requestPeers(mChannel, fragment);
			}
		}
	}
}
