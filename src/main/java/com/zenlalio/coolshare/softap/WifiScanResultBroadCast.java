/*
 * Passes the system's Wi-Fi scan-complete broadcast on to the callback object given at
 * construction. When results arrive, it fetches them from the WifiManager and hands the list to
 * disPlayWifiScanResult.
 */
package com.zenlalio.coolshare.softap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanResultBroadCast extends BroadcastReceiver {
    /**
     * Must be non-null, since onReceive calls it without a check.
     */
    private WifiHotManager.WifiBroadCastOperations operations = null;
    /**
     * Holds the most recent list fetched, replaced on each matching broadcast.
     */
    private List<ScanResult> wifiList = null;
    private WifiManager mWifimanager = null;

    public WifiScanResultBroadCast(WifiHotManager.WifiBroadCastOperations operations) {
        this.operations = operations;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // 它从context上下文中获取WifiManager
            mWifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 并且调用getScanResults()
            wifiList = mWifimanager.getScanResults();
            operations.disPlayWifiScanResult(wifiList);
        }
    }
}
