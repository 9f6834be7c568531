/*
 * Keeps one manager per activity, holding the WifiManager and at most one of each receiver,
 * registered on the application context. Scanning and joining first check that Wi-Fi is on. If it
 * is off, they enable it and register a state receiver carrying the pending operation and ssid,
 * and that receiver reports back through operationByType. Starting a hotspot turns Wi-Fi off, and
 * startWifi turns a hotspot off. The caller must run each unRegister method, because nothing here
 * removes the receivers when the activity ends.
 */
package com.zenlalio.coolshare.softap;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.util.List;

/**
 * Wraps WifiManager for the hotspot mode: scanning for hotspots, joining one, and starting or
 * closing this device's own hotspot. Results come back through the three receivers of this
 * package, which call the given WifiBroadCastOperations.
 */
public class WifiHotManager {
	private static final String TAG = "WifiHotManager";
	private boolean isConnecting;

	/**
	 * The operation a state receiver carries until Wi-Fi comes on.
	 */
	public enum OpretionsType {
		CONNECT, SCAN,
	};

	public interface WifiBroadCastOperations {
		void disPlayWifiScanResult(List<ScanResult> wifiList);

		boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo,
				NetworkInfo networkInfo);

		void operationByType(OpretionsType type, String SSID);

		void checkConnectionBroken(boolean isConnected);
	}

	private static WifiHotManager instance;
	private Activity mActivity;
	private Context context;
	private WifiManager mWifiManager;
	private WifiBroadCastOperations operations;
	private WifiScanResultBroadCast wifiScanResultBroadCast;
	private WifiStateBroadCast wifiStateBroadCast;
	private WifiConnectBroadCast wifiConnectBroadCast;

	/**
	 * One instance per activity: a call from another activity makes a new one, so receivers are
	 * never registered for an activity that is gone.
	 */
	public static WifiHotManager getInstance(Activity mActivity,
			WifiBroadCastOperations operations) {
		// The same activity gets the existing instance back, and the operations passed in that
		// call are ignored.
		if (instance == null || instance.mActivity != mActivity) {
			instance = new WifiHotManager(mActivity, operations);
		}
		return instance;
	}

	private WifiHotManager(Activity mActivity, WifiBroadCastOperations operations) {
		this.mActivity = mActivity;
		// Receivers are registered on this context, so they outlive the activity unless
		// unregistered.
		this.context = mActivity.getApplicationContext();
		this.operations = operations;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void setConnectStatu(boolean status) {
		isConnecting = status;
	}

	/**
	 * Closes this device's hotspot if it is up, then enables Wi-Fi.
	 */
	public void startWifi() {
		// The hotspot is switched off before Wi-Fi is enabled; a null config is passed because
		// nothing is being restored.
		if (mWifiManager.isWifiApEnabled()) {
			setWifiApEnabled(null, false);
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * With Wi-Fi off this only enables it; the scan starts once WifiStateBroadCast reports it on.
	 */
	public void scanWifiHot() {
		LogUtil.i(TAG, "into scanWifiHot()");
		if (!mWifiManager.isWifiEnabled()) {
			// Any earlier state receiver is replaced, so only the latest pending operation is
			// kept; for a scan the ssid is null.
			registerWifiStateBroadCast(OpretionsType.SCAN, null);
			mWifiManager.setWifiEnabled(true);
		} else {
			// The scan receiver is registered before startScan, so results from this scan are not
			// missed.
			registerWifiScanBroadCast();
			mWifiManager.startScan();
		}
	}

	/**
	 * Joins the open-with-password hotspot ssid. With Wi-Fi off it is enabled first and the join
	 * runs again from operationByType. The result arrives through WifiConnectBroadCast.
	 */
	public void connectToHotpot(String ssid, List<ScanResult> wifiList, String password) {
		LogUtil.i(TAG, "connectToHotpot: " + ssid);
		if (!mWifiManager.isWifiEnabled()) {
			// Nothing more happens here; the join waits for the state receiver.
			registerWifiStateBroadCast(OpretionsType.CONNECT, ssid);
			mWifiManager.setWifiEnabled(true);
			return;
		}
		registerWifiConnectBroadCast();
		// Saved networks whose quoted SSID matches, ignoring case, are removed so the new config
		// and password are the ones used; ssid Foo matches a saved "foo".
		deleteMoreCon(ssid);
		WifiConfiguration config = new WifiConfiguration();
		// A client config needs the SSID and the passphrase in double quotes; an unquoted key
		// would be read as hex.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// addNetwork returns -1 on failure; the check below then skips enableNetwork and records
		// false.
		int networkId = mWifiManager.addNetwork(config);
		setConnectStatu(networkId >= 0 && mWifiManager.enableNetwork(networkId, true));
	}

	/**
	 * Starts this device's hotspot named ssid with Global.PASSWORD. Wi-Fi is switched off first,
	 * since most devices cannot run both.
	 */
	public void startAWifiHot(String ssid) {
		LogUtil.i(TAG, "startAWifiHot: " + ssid);
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
		WifiConfiguration config = new WifiConfiguration();
		// Unlike the join config, these values are not wrapped in quotes.
		config.SSID = ssid;
		config.preSharedKey = Global.PASSWORD;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// The returned boolean is ignored, so a refused start is not reported to the caller.
		setWifiApEnabled(config, true);
	}

	/**
	 * Closes the hotspot, handing back the configuration read before this app started its own.
	 */
	public void closeAWifiHot(WifiConfiguration config) {
		if (mWifiManager.isWifiApEnabled()) {
			setWifiApEnabled(config, false);
		}
	}

	public void disableWifiHot() {
		setWifiApEnabled(null, false);
	}

	/**
	 * setWifiApEnabled is hidden and gone from newer platforms, so it is looked up by reflection;
	 * where it is missing the hotspot is simply not changed.
	 */
	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			Object result = WifiManager.class.getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class).invoke(mWifiManager, config, enabled);
			// A null or non-Boolean result counts as false.
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			LogUtil.d(TAG, "setWifiApEnabled unavailable: " + e);
			return false;
		}
	}

	private void deleteMoreCon(String ssid) {
		String destStr = "\"" + ssid + "\"";
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, and then nothing is removed.
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (destStr.equalsIgnoreCase(existingConfig.SSID)) {
					mWifiManager.removeNetwork(existingConfig.networkId);
				}
			}
		}
	}

	private void registerWifiScanBroadCast() {
		// Registered at most once; repeated scans reuse the same receiver.
		if (wifiScanResultBroadCast == null) {
			wifiScanResultBroadCast = new WifiScanResultBroadCast(operations);
			context.registerReceiver(wifiScanResultBroadCast,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
	}

	private void registerWifiStateBroadCast(OpretionsType type, String ssid) {
		// The old receiver is removed first, so only one state receiver, carrying the latest type
		// and ssid, is ever registered.
		unRegisterWifiStateBroadCast();
		wifiStateBroadCast = new WifiStateBroadCast(operations, ssid);
		wifiStateBroadCast.setOpType(type);
		context.registerReceiver(wifiStateBroadCast,
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	public void registerWifiConnectBroadCast() {
		if (wifiConnectBroadCast == null) {
			wifiConnectBroadCast = new WifiConnectBroadCast(operations);
			context.registerReceiver(wifiConnectBroadCast,
					new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}
	}

	public void unRegisterWifiScanBroadCast() {
		// Setting the field to null afterwards makes a second call do nothing, since unregistering
		// a receiver twice throws, and it lets the next register create a fresh receiver.
		if (wifiScanResultBroadCast != null) {
			context.unregisterReceiver(wifiScanResultBroadCast);
			wifiScanResultBroadCast = null;
		}
	}

	public void unRegisterWifiStateBroadCast() {
		if (wifiStateBroadCast != null) {
			context.unregisterReceiver(wifiStateBroadCast);
			wifiStateBroadCast = null;
		}
	}

	public void unRegisterWifiConnectBroadCast() {
		if (wifiConnectBroadCast != null) {
			context.unregisterReceiver(wifiConnectBroadCast);
			wifiConnectBroadCast = null;
		}
	}
}
