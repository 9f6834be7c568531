/*
 * Waits for Wi-Fi to report the enabled state, then runs a pending operation through the callback,
 * passing the SSID given at construction. setOpType chooses the operation. Until it is called the
 * type stays null and enable events are ignored.
 */
package com.zenlalio.coolshare.softap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zenlalio.coolshare.bottombar.LogUtil;

public class WifiStateBroadCast extends BroadcastReceiver {
    private WifiHotManager.WifiBroadCastOperations operations = null;
    private WifiHotManager.OpretionsType type = null;
    private String SSID = null;
    public WifiStateBroadCast(WifiHotManager.WifiBroadCastOperations operations, String SSID) {
        this.operations = operations;
        this.SSID = SSID;
    }
    public void setOpType(WifiHotManager.OpretionsType type) {
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int wifiState;
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra yields 0, which is not WIFI_STATE_ENABLED, so it falls to the
            // default branch and nothing runs.
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            LogUtil.i("WIFI", "wifiState" + wifiState);
            switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                if (type != null) {
                    operations.operationByType(type, SSID);
                }
                break;
            default:
                break;
            }
        }
    }
}
