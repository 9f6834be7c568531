/*
 * Drives Wi-Fi Direct for one Activity through a per-Activity singleton holding the WifiManager,
 * the WifiP2pManager and its Channel. It offers peer discovery, connecting to a peer by address,
 * leaving or cancelling groups, and switching Wi-Fi and the hotspot. Results arrive by broadcast:
 * scanWifiP2p registers a peers-changed receiver before starting discovery, and connectToP2p
 * registers a connection-changed receiver that reports to the supplied WifiP2pBroadCastOperations.
 * The peer list used by cancelConnection comes only through the static setPeers. Receivers are
 * registered on the application context and are released with the unRegister methods.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;

import java.util.List;

public class WifiDirectManager {
	/**
	 * Public flag, set by callers through setConnectStatu.
	 */
	public boolean isConnecting;

	public enum OpretionsType {
		CONNECT, SCAN,
	};

	/**
	 * Callback handed to WifiP2pConnectBroadcast when the connection receiver is created; it
	 * receives the connection state with the current Wi-Fi and network info.
	 */
	public interface WifiP2pBroadCastOperations {
		 boolean disPlayP2pConResult(boolean isConnected,
					 WifiInfo wifiinfo,
					 NetworkInfo networkinfo);

	}

	public static String TAG = "WifiDirectManager";

	private static WifiDirectManager instance;
	private WifiManager mWifiManager;
	private WifiP2pManager mWifiP2pManager;
	private Channel mChannel;
	private Context context;
	private Activity mActivity;
	private WifiP2pConnectBroadcast mWifiP2pConnectBroadcast;
	private WifiP2pScanResultBroadCast mWifiP2pScanResultBroadcast;
	private WifiP2pBroadCastOperations operations;
	private WifiP2pDeviceList mPeers;

	/**
	 * A call from another Activity (a new one after the first is destroyed and recreated) replaces
	 * the instance; the destroyed one unregisters its receivers. Creation is unsynchronized, so
	 * calls must come from one thread.
	 */
	public static WifiDirectManager getInstance(Activity mActivity,
												WifiP2pBroadCastOperations operations) {
		if (instance == null || instance.mActivity != mActivity) {
			return instance = new WifiDirectManager(mActivity,
					mActivity.getApplicationContext(), operations);
		}
		return instance;
	}

	private WifiDirectManager(Activity mActivity, Context context,
			WifiP2pBroadCastOperations operations) {
		this.mActivity = mActivity;
		this.context = context;
		this.operations = operations;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mWifiP2pManager = (WifiP2pManager) context
				.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so the ActionListener callbacks below run on
		// the main thread, where connectToP2p shows its Toast.
		mChannel = mWifiP2pManager.initialize(context,
				context.getMainLooper(), null);
	}

	public boolean wifiIsOpen() {
		// The constructor already sets mWifiManager; this refetch matters only if it came back
		// null there.
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * When Wi-Fi is off, this only switches it on and does not scan; discovery needs a later call
	 * once Wi-Fi is enabled.
	 */
	public void scanWifiP2p() {
		LogUtil.i(TAG, "into wifiHotScan()");

		if (!wifiIsOpen()) {
			LogUtil.i(TAG, "out wifiHotScan() wifi is not open!");
			openWifi();
		} else {
			LogUtil.i(TAG, "out wifiHotScan() wifi is  open!");
			scanNearWifiP2ps();
		}
		LogUtil.i(TAG, "out wifiHotScan()");

	}

	/**
	 * Cancels any current group or invitation first. It then asks for a push-button (PBC)
	 * connection with groupOwnerIntent 12 on the 0–15 scale, leaning towards this device becoming
	 * group owner. An infrastructure Wi-Fi connection is dropped before connecting. onSuccess only
	 * means the request was accepted; the outcome arrives through the connection receiver.
	 */
	public void connectToP2p(String deviceAddress) {
		cancelConnection();
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = deviceAddress;
		config.wps.setup = WpsInfo.PBC;
		config.groupOwnerIntent = 12;
		
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(mNetworkInfo.isConnected()) {			
			mWifiManager.disconnect();
		}
				
		LogUtil.d(TAG, "deviceAddress: " + deviceAddress);
		LogUtil.d(TAG, "begin connect time:" + System.currentTimeMillis());
		// Registered before connect is called, so that connection-changed broadcasts caused by
		// this request are received.
		registerWifiP2pConnectBroadCast();
		mWifiP2pManager.connect(mChannel, config, new ActionListener() {
			

			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "connected success");
			
			}

			@Override
			public void onFailure(int reason) {
				LogUtil.d(TAG, "connected failure, and error code:" + reason);
				Toast.makeText(context, R.string.p2p_connection_error,
						Toast.LENGTH_LONG).show();
			}
		});

	}
	
	public void disconnect()
	{
        // Removes this device's current group whatever the peer list holds, unlike
        // cancelConnection.
        if (mWifiP2pManager != null) {
            mWifiP2pManager.removeGroup(mChannel, new ActionListener() {
		
 		@Override
		public void onFailure(int reasonCode) {
		    LogUtil.d(TAG, "Disconnect failed. Reason :" + reasonCode);
		}
		
		@Override
		public void onSuccess() {
			LogUtil.d(TAG, "Disconnect success");
		}
            });
        }	
	}
	
	/**
	 * Keeps the latest peer list, with each peer's status, for cancelConnection.
	 */
	public static void setPeers(WifiP2pDeviceList peers) {
		if (instance != null) {
			instance.mPeers = peers;
		}
	}

	/**
	 * For each known peer, CONNECTED removes this device's group and INVITED cancels the
	 * invitation; other statuses are left alone. Nothing happens while mPeers is null, that is
	 * until setPeers has had a peer list.
	 */
	public void cancelConnection() {
        /*
         * Get a list of devices currently in a group with this device and cancel each connection
         */
        	if(mPeers != null)
        	{
	            for (WifiP2pDevice peer : mPeers.getDeviceList()) {
	                
	            	LogUtil.d(TAG, "Cancel connection, " + peer.deviceName + " status: " + peer.status );
	            	// removeGroup acts on this device's own group, so one request is sent for each
	            	// CONNECTED peer in the list.
	            	if(peer.status == WifiP2pDevice.CONNECTED)
	            	{
	            		if (mWifiP2pManager != null ) {
	                        mWifiP2pManager.removeGroup(mChannel, new ActionListener() {
							@Override
							public void onSuccess() {
								LogUtil.d(TAG, " remove group success");	
							}

							@Override
							public void onFailure(int reason) {
								LogUtil.d(TAG, " remove group fail " + reason);
							}
	            				});
	            		}
	            		
	            	}
	            	else if(peer.status == WifiP2pDevice.INVITED)
	            	{
	            		if (mWifiP2pManager != null ) {
	            		mWifiP2pManager.cancelConnect(mChannel, new ActionListener() {

						@Override
						public void onSuccess() {
							LogUtil.d(TAG, " cancel connect success");
						}

						@Override
						public void onFailure(int reason) {
							LogUtil.d(TAG, " cancel connect fail " + reason);
						}
	            		});
	            	}
            	}
	          
            }
        	}
	}

	public void setConnectStatu(boolean status) {
		isConnecting = status;

	}

	/**
	 * 判断连接的热点是否可用
	 * 
	 * @param wifiName
	 *            热点名称
	 * @param wifiList
	 *            待连接的热点信息
	 * @return
	 */
	public boolean checkConnectHotIsEnable(String wifiName,
			List<ScanResult> wifiList) {
		// A substring match: "abc" accepts an SSID of "xabcx". An empty list gives false.
		for (ScanResult r : wifiList) {
			if (r.SSID.contains(wifiName)) {
				return true;
			}
		}
		return false;
	}

	public void startWifi() {

		int wifiAPState = mWifiManager.getWifiApState();
		// A hotspot that is active or still starting is switched off before Wi-Fi is enabled.
		if (wifiAPState == WifiManager.WIFI_AP_STATE_ENABLING // 正在建立
				|| wifiAPState == WifiManager.WIFI_AP_STATE_ENABLED) {// 已经建立
			// setWifiApEnabled is hidden and gone from newer platforms, so it is called by
			// reflection; where it is missing the hotspot is left as it is.
			try {
				WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class,
						boolean.class).invoke(mWifiManager, null, false);
			} catch (Exception e) {
				LogUtil.d(TAG, "setWifiApEnabled unavailable: " + e);
			}
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);

		}
	}

	/**
	 * setDeviceName is hidden (a system API), so it is called the way setWifiApEnabled is: where
	 * it is missing or refused, the name is simply left as it is.
	 */
	public void setDeviceName(String deviceName) {
		try {
			WifiP2pManager.class.getMethod("setDeviceName", Channel.class, String.class,
					ActionListener.class).invoke(mWifiP2pManager, mChannel, deviceName,
				new ActionListener() {

					@Override
					public void onSuccess() {
						LogUtil.d(TAG, "set device name success");

					}

					@Override
					public void onFailure(int reason) {
						LogUtil.d(TAG, "set device name failure");

					}
				});
		} catch (Exception e) {
			LogUtil.d(TAG, "setDeviceName unavailable: " + e);
		}
	}

	/**
	 * Registers the peers-changed receiver, then restarts discovery. Both calls pass no listener,
	 * so only the broadcast reports results.
	 */
	private void scanNearWifiP2ps() {
		registerWifiP2pScanBroadCast();
		mWifiP2pManager.stopPeerDiscovery(mChannel, null);
		mWifiP2pManager.discoverPeers(mChannel, null);

	};

	public void openWifi() {
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	private void registerWifiP2pScanBroadCast() {
		IntentFilter p2pScanResultFilter = new IntentFilter();
		// The receiver object is created once and reused until
		// unRegisterWifiP2pScanResultBroadCast clears it, after which the next registration builds
		// a fresh one.
		if (mWifiP2pScanResultBroadcast == null) {
			this.mWifiP2pScanResultBroadcast = new WifiP2pScanResultBroadCast(
					mWifiP2pManager, mChannel, mActivity);
		}
		p2pScanResultFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		context.registerReceiver(mWifiP2pScanResultBroadcast, p2pScanResultFilter);
	}

	public void registerWifiP2pConnectBroadCast() {
		// Same reuse rule as the scan receiver: a new object is created only after
		// unRegisterWifiP2pConnectBroadCast has set the field to null.
		if (mWifiP2pConnectBroadcast == null) {
			mWifiP2pConnectBroadcast = new WifiP2pConnectBroadcast(operations);
		}
		IntentFilter p2pConnectResultFilter = new IntentFilter();
		p2pConnectResultFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		context.registerReceiver(mWifiP2pConnectBroadcast,
				p2pConnectResultFilter);
	}

	public void unRegisterWifiP2pScanResultBroadCast() {
		if (mWifiP2pScanResultBroadcast != null) {
			context.unregisterReceiver(mWifiP2pScanResultBroadcast);
			mWifiP2pScanResultBroadcast = null;
		}
	}

	public void unRegisterWifiP2pConnectBroadCast() {
		if (mWifiP2pConnectBroadcast != null) {
			context.unregisterReceiver(mWifiP2pConnectBroadcast);
			mWifiP2pConnectBroadcast = null;
		}

	}

	public void disconnectWifi(String SSID) {
	};

	public void deleteMoreCon(String SSID) {

		// Configured networks store SSIDs in double quotes, so the name is quoted before the
		// case-insensitive comparison.
		String destStr = "\"" + SSID + "\"";
		LogUtil.i(TAG, "connectConfig  SSID= " + destStr);
		List<WifiConfiguration> existingConfigs = mWifiManager
				.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				LogUtil.i(TAG, "existingConfig SSID = " + existingConfig.SSID);
				if (existingConfig.SSID.equalsIgnoreCase(destStr)) {
					LogUtil.i(TAG, "existingConfig contain SSID = "
							+ existingConfig.SSID);
					// Every matching configuration, not just the first, is disabled and then
					// removed. saveConfiguration runs once after the loop, and only when the list
					// was available.
					mWifiManager.disableNetwork(existingConfig.networkId);
					mWifiManager.removeNetwork(existingConfig.networkId);

				}
			}
			mWifiManager.saveConfiguration();
		}
	}

	

}
