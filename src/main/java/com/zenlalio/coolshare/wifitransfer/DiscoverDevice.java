/*
 * Service that runs Wi-Fi P2P peer discovery and restarts it every two minutes. onCreate obtains
 * the WifiP2pManager and a channel. onStart clears the shared buddy lists held in
 * DiscoverDeviceService and, when Wi-Fi is enabled, drops any connected network and starts the
 * cycle. Each cycle clears those lists again, sends MSG_DEVICE_LOST to the handler of
 * ServiceListFragment.pThis if it exists, and stops and restarts discovery. onDestroy stops
 * discovery and removes the pending cycle.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;

public class DiscoverDevice extends Service {
    private static final String TAG = "DiscoverDevice";

    public static final String DEVICE_MODE = "deviceMode";

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service works only when it is started.
        return null;
    }

    /**
     * Holds the latest repeating cycle so that it can be removed before a new one is posted and
     * again in onDestroy.
     */
    private Runnable interval2MinRunnable;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, so discovery listener callbacks arrive on the main
        // thread.
        mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        stopDiscoverPeers();
        // Without this removal the self-reposting runnable would keep restarting discovery after
        // the service is destroyed.
        handler.removeCallbacks(interval2MinRunnable);
    }

    private WifiManager mWifiManager;

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart");
        if (!DiscoverDeviceService.buddies.isEmpty()) {
            DiscoverDeviceService.buddies.clear();
        }
        if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
            DiscoverDeviceService.sendedBuddies.clear();
        }
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi disabled only the lists are cleared and no discovery starts.
        if (mWifiManager.isWifiEnabled()) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfo.isConnected()) {
                mWifiManager.disconnect();
            }
            discoverServicesEvery2Min();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopDiscoverPeers();
        return super.onUnbind(intent);
    }

    public void stop() {
        LogUtil.d(TAG, "stop");
        stopDiscoverPeers();
    }

    private Runnable discoverTimeout = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), R.string.discover_service_timeout,
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Logs the WifiP2pManager failure reason under the calling method's name; only P2P_UNSUPPORTED
     * also shows a toast.
     */
    private void showFailureCode(String method, int reason) {
        LogUtil.d(TAG + " " + method, "failure code: " + reason);
        if (reason == WifiP2pManager.P2P_UNSUPPORTED) {
            LogUtil.d(TAG + " " + method, "P2P isn't supported on this device.");
            Toast.makeText(getApplicationContext(), R.string.p2p_unsupported, Toast.LENGTH_LONG)
                    .show();
        } else if (reason == WifiP2pManager.BUSY) {
            LogUtil.d(TAG + " " + method, "The system is to busy to process the request.");
        } else if (reason == WifiP2pManager.ERROR) {
            LogUtil.d(TAG + " " + method, "The operation failed due to an internal error.");
        } else if (reason == WifiP2pManager.NO_SERVICE_REQUESTS) {
            LogUtil.d(TAG + " " + method, "No service requests are added.");
        } else {
            LogUtil.d(TAG + " " + method, "other reason");
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler();

    private void discoverServicesEvery2Min() {
        // Stopping first means a discovery that is already running is restarted rather than left
        // as it is.
        stopDiscoverPeers();
        discoverPeers();
        // Removes any earlier cycle so that repeated onStart calls do not stack several two-minute
        // loops.
        handler.removeCallbacks(interval2MinRunnable);
        interval2MinRunnable = new Runnable() {
            public void run() {
                LogUtil.d(TAG, "discover service after 2 min");
                if (!DiscoverDeviceService.buddies.isEmpty()) {
                    DiscoverDeviceService.buddies.clear();
                }
                if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
                    DiscoverDeviceService.sendedBuddies.clear();
                }
                sendMessageToUI(MainActivity.MSG_DEVICE_LOST, null, 0, 0);
                stopDiscoverPeers();
                discoverPeers();
                // Reposts itself, so this repeats every 120000 ms until onDestroy or a new start
                // removes it.
                handler.postDelayed(this, 2 * 60 * 1000);
            };
        };
        // The first repeat comes 120000 ms after the initial discovery.
        handler.postDelayed(interval2MinRunnable, 2 * 60 * 1000);
    }

    private void discoverPeers() {
        if (mWifiP2pManager != null) {
            mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "discover success");
                }

                @Override
                public void onFailure(int reason) {
                    showFailureCode("discoverPeers", reason);
                }
            });
        }
    }

    private void stopDiscoverPeers() {
        if (mWifiP2pManager != null) {
            mWifiP2pManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "stop discover success");
                }

                @Override
                public void onFailure(int reason) {
                    showFailureCode("stop discoverPeers", reason);
                }
            });
        }
    }

    private void sendMessageToUI(int what, Object obj, int arg1, int arg2) {
        // Does nothing when no ServiceListFragment instance is published; otherwise the message
        // goes to that fragment's handler.
        if (ServiceListFragment.pThis != null) {
            Message msg = ServiceListFragment.pThis.mHandler
                    .obtainMessage(what);
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }
}
