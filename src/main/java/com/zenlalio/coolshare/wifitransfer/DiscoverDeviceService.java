/*
 * Runs a background service that advertises this device over Wi-Fi Direct as a DNS-SD service,
 * carrying its listen port and a stored device model name, and looks for the same service on
 * nearby peers. On start it clears the two shared static maps, drops any Wi-Fi access point
 * connection, and runs a discovery round that the handler repeats on a fixed interval. TXT record
 * callbacks fill buddies with address-to-name pairs. Service callbacks use those names, report
 * each newly seen peer once per round to ServiceListFragment's handler, and record it in
 * sendedBuddies. onDestroy removes the advertised service and the request and cancels the
 * repeating round.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoverDeviceService extends Service {
    private static final String TAG = "DiscoverDeviceService";
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private WifiP2pDnsSdServiceRequest mServiceRequest = null;
    private WifiP2pDnsSdServiceInfo serviceInfo = null;
    public static final String DEVICE_MODE = "deviceMode";
    private WifiManager mWifiManager;
    private Runnable discoverTimeout = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), R.string.discover_service_timeout,
                    Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Device address to the deviceName value from that peer's TXT record; static, so other classes
     * can read it, and cleared on every start and at the beginning of every round.
     */
    public static HashMap<String, String> buddies = new HashMap<>();
    /**
     * Device address to name of the peers already sent to the UI in the current round; an address
     * found here is not reported again until the next round clears the map.
     */
    public static ConcurrentHashMap<String, String> sendedBuddies = new ConcurrentHashMap<>();
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service (the
     * main thread), and the repeating round runs there.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so it can be cancelled before a new one is posted and again in onDestroy.
     */
    private Runnable interval2MinRunnable;

    public DiscoverDeviceService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only driven through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG,"onCreate");
        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, so every WifiP2pManager callback here runs on the main
        // thread, the same thread as the handler's runnables.
        mChannel = mWifiP2pManager.initialize(this,getMainLooper(), null);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG,"onDestroy");
        // Teardown withdraws the advertisement, then the service request, then peer discovery, and
        // finally stops the repeating round so it cannot restart discovery afterwards.
        removeLocalService();
        removeServiceRequest();
        stopDiscoverPeers();
        handler.removeCallbacks(interval2MinRunnable);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart");
        // Clearing both maps on each start makes peers found in an earlier run count as new and be
        // reported again.
        if (!buddies.isEmpty()) {
            buddies.clear();
        }
        if (!sendedBuddies.isEmpty()) {
            sendedBuddies.clear();
        }
        mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off nothing is started: no advertisement, no discovery and no timer.
        if (mWifiManager.isWifiEnabled()){
            //disconnect from an access point
            ConnectivityManager manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only an active access point connection is dropped; an idle Wi-Fi radio is left as it
            // is.
            if (mNetworkInfo.isConnected()){
                mWifiManager.disconnect();
            }
            discoverServicesEvery2Min();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding only stops peer discovery; the advertised service and the repeating round keep
        // running.
        stopDiscoverPeers();
        return super.onUnbind(intent);
    }

    /**
     * Stops peer discovery only; the next scheduled round starts it again.
     */
    public void stop(){
        LogUtil.d(TAG,"stop");
        stopDiscoverPeers();
    }

    private void discoverService() {
        /*
		 * Register listeners for DNS-SD services. These are callbacks invoked
		 * by the system when a service is actually discovered.
		 */
        LogUtil.d(TAG,"discoverService");
        // The TXT record that peers read; deviceName comes from shared preferences and is an empty
        // string when no model was ever stored.
        Map<String, String> record = new HashMap<>();
        record.put("listenport", String.valueOf(WifiHelper.DISCOVER_SERVICE_PORT));
        record.put("available", "visible");
        SharedPreferences mSharePre = getSharedPreferences("share_vlaue", MODE_PRIVATE);
        String deviceModel = mSharePre.getString(DEVICE_MODE, "");
        record.put("deviceName", deviceModel);
        // The instance name "_wifidemotest" is the value servListener compares against on the
        // receiving side, so both must stay equal.
        serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
                 "_wifidemotest", "_presence._tcp", record);
        //should remove all service first
        removeLocalService();
        // addLocalService is asynchronous; its result only reaches the log or showFailureCode and
        // does not hold back the calls that follow.
        mWifiP2pManager.addLocalService(mChannel, serviceInfo,
                new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(TAG, "add local service success");
                    }
                    @Override
                    public void onFailure(int error) {
                        showFailureCode("addLocalService", error);
                    }
                }
        );
        WifiP2pManager.DnsSdTxtRecordListener txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {

            @Override
            public void onDnsSdTxtRecordAvailable(String fullDomain,
                                                  Map<String, String> record, WifiP2pDevice device) {
                LogUtil.d(TAG, "deviceAddress" + device.deviceAddress);
                // The first TXT record seen for an address wins; later records from the same
                // device in this round are ignored.
                if (!buddies.containsKey(device.deviceAddress)) {
                    // If the record has no deviceName key, null is stored, and the isEmpty check
                    // in servListener then keeps the system-reported name.
                    buddies.put(device.deviceAddress, record.get("deviceName"));
                    LogUtil.d(TAG,"deviceName" + record.get("deviceName"));
                }
            }
        };
        WifiP2pManager.DnsSdServiceResponseListener servListener = new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(String instanceName, String registrationType,
                                                WifiP2pDevice mWifiP2pDevice) {
                LogUtil.d(TAG, "instanceName:" + instanceName);
                // Services with any other instance name are ignored; the match ignores case.
                if (instanceName.equalsIgnoreCase("_wifidemotest")) {
                    if (!TextUtils.isEmpty(buddies.get(mWifiP2pDevice.deviceAddress))) {
                        // If a TXT record with a deviceName for this address arrived earlier, that
                        // name replaces the system-reported name.
                        mWifiP2pDevice.deviceName = buddies.get(mWifiP2pDevice.deviceAddress).toString();
                    }
                    WiFiP2pService service = new WiFiP2pService();
                    service.device = mWifiP2pDevice;
                    service.instanceName = instanceName;
                    service.serviceRegistrationType = registrationType;
                    // A device is reported once per round; the address is recorded only after the
                    // message is sent, so a repeated callback for it is dropped.
                    if (!sendedBuddies.containsKey(mWifiP2pDevice.deviceAddress)) {
                        sendMessageToUI(MainActivity.MSG_DEVICE_FOUND, service, 0, 0);
                        LogUtil.d(TAG, "onBonjourServiceAvailable " + instanceName);
                        sendedBuddies.put(mWifiP2pDevice.deviceAddress, mWifiP2pDevice.deviceName);
                    }
                }
            }
        };
        // Setting the listeners on each round replaces the ones from the previous round on the
        // same channel.
        mWifiP2pManager.setDnsSdResponseListeners(mChannel, servListener, txtListener);
        mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        //should removeServiceRequest first,  Requires 'addServiceRequest' before 'discoverServices'
        removeServiceRequest();
        mWifiP2pManager.addServiceRequest(mChannel, mServiceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "add service request success");
            }
            @Override
            public void onFailure(int code) {
                showFailureCode("addServiceRequest", code);
            }
        });
        // Service discovery is issued right after addServiceRequest without waiting for its
        // callback; a failure with NO_SERVICE_REQUESTS shows up in showFailureCode.
        mWifiP2pManager.discoverServices(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "discover service initialed");
            }
            @Override
            public void onFailure(int code) {
                showFailureCode("discoverServices", code);
            }
        });
    }

    /**
     * Logs the method name and the raw code, then a description of it. Only P2P_UNSUPPORTED also
     * shows a toast; for example, discoverServices failing with BUSY is only logged, and an
     * unknown code logs "other reason".
     */
    private void showFailureCode(String methodName, int code) {
        LogUtil.d(TAG + " " + methodName, "failure code: " + code);
        switch (code) {
            case WifiP2pManager.ERROR:
                LogUtil.d(TAG + " " + methodName, "The operation failed due to an internal error.");
                break;
            case WifiP2pManager.P2P_UNSUPPORTED:
                LogUtil.d(TAG + " " + methodName, "P2P isn't supported on this device.");
                Toast.makeText(getApplicationContext(), R.string.p2p_unsupported, Toast.LENGTH_LONG).show();
                break;
            case WifiP2pManager.BUSY:
                LogUtil.d(TAG + " " + methodName, "The system is to busy to process the request.");
                break;
            case WifiP2pManager.NO_SERVICE_REQUESTS:
                LogUtil.d(TAG + " " + methodName, "No service requests are added.");
                break;
            default:
                LogUtil.d(TAG + " " + methodName, "other reason");
                break;
        }
    }

    /**
     * Restarts peer and service discovery now and then every 2 minutes.
     */
    private void discoverServicesEvery2Min() {
        // The first round runs immediately; the timer set up below only handles the later rounds.
        stopDiscoverPeers();
        discoverPeers();
        discoverService();
        // Cancelling any earlier runnable first means a second onStart replaces the timer instead
        // of running two rounds side by side.
        handler.removeCallbacks(interval2MinRunnable);
        interval2MinRunnable= new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,"discover service after 2 min");
                // Each round starts from empty maps, so peers still in range are found and
                // reported again.
                if (!buddies.isEmpty()) {
                    buddies.clear();
                }
                if (!sendedBuddies.isEmpty()) {
                    sendedBuddies.clear();
                }
                // Sent with no payload at the start of each round, before any MSG_DEVICE_FOUND
                // message of that round.
                sendMessageToUI(MainActivity.MSG_DEVICE_LOST, null, 0, 0);
                stopDiscoverPeers();
                discoverPeers();
                discoverService();
                // Posting itself again keeps the rounds going until onDestroy or the next
                // discoverServicesEvery2Min call removes it.
                handler.postDelayed(this, WifiHelper.SCAN_WIFI_DIRECT_INTERVAL);
            }
        };
        // The first repeat happens one interval after this immediate round.
        handler.postDelayed(interval2MinRunnable, WifiHelper.SCAN_WIFI_DIRECT_INTERVAL);
    }

    private void discoverPeers() {
        // Stays null until onCreate has run; the call is skipped until then.
        if (mWifiP2pManager != null) {
            mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG,"discover success");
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
                    LogUtil.d(TAG,"stop discover success");
                }
                @Override
                public void onFailure(int reason) {
                    showFailureCode("stop discoverPeers", reason);
                }
            });
        }
    }

    private void removeLocalService() {
        // serviceInfo is null until discoverService has run, so nothing is removed before that.
        if (mWifiP2pManager != null && serviceInfo != null) {
            mWifiP2pManager.removeLocalService(mChannel, serviceInfo, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG,"service removed");
                }
                @Override
                public void onFailure(int code) {
                    showFailureCode("removeLocalService", code);
                }
            });
        }
    }

    private void removeServiceRequest() {
        // mServiceRequest is null until discoverService creates one; without it nothing is
        // removed.
        if (mServiceRequest != null) {
            mWifiP2pManager.removeServiceRequest(mChannel, mServiceRequest, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG,"remove service request success");
                }
                @Override
                public void onFailure(int code) {
                    showFailureCode("removeServiceRequest", code);
                }
            });
        }
    }

    private void sendMessageToUI(int cmd, Object obj, int arg1, int arg2) {
        // When the fragment is not present, pThis is null and the message is dropped, so no queue
        // of discoveries builds up.
        if (ServiceListFragment.pThis != null) {
            // obtainMessage sets the fragment's handler as target, so sendToTarget queues the
            // message on that handler's thread.
            Message msg = ServiceListFragment.pThis.mHandler.obtainMessage(cmd);
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }
}
