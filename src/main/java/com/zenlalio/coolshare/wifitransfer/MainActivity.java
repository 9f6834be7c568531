/*
 * Runs the main screen of a file-sharing app. The user picks send or receive, nearby receivers are
 * found, one is connected, and the socket work goes to fragments that show progress. Three
 * transports, read from preferences in onResume, decide the branch in most handlers: a hotspot the
 * receiver opens (SOFT_AP), Wi-Fi Direct (WIFI_DIRECT) and multicast on a shared network
 * (SAME_LAN). Sending runs from the file picker back to onResume, then discovery, then
 * disPlayWifiScanResult or the P2P manager, then ServiceListFragment through sendMessageToUI, then
 * connectP2p, and finally a connection callback that starts a SocketClient. Receiving opens a
 * hotspot or waits for connections and starts a SocketServer. The finish, cancel and destroy paths
 * undo the shared state: the static maps DiscoverDeviceService.buddies and sendedBuddies,
 * networkId, intervalSencRunnable and the static flags.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.bottombar.SlidingMenu;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.historyrecord.HistoryRecordActivity;
import com.zenlalio.coolshare.index.HotspotInviteActivity;
import com.zenlalio.coolshare.index.InviteFriendInstallView;
import com.zenlalio.coolshare.sdp.MulticastSocketClient;
import com.zenlalio.coolshare.sdp.MulticastSocketServer;
import com.zenlalio.coolshare.settings.PersonalSettingActivity;
import com.zenlalio.coolshare.slide.SampleListFragment;
import com.zenlalio.coolshare.slide.SlidingActivity;
import com.zenlalio.coolshare.softap.Global;
import com.zenlalio.coolshare.softap.SocketClient;
import com.zenlalio.coolshare.softap.SocketClient.ClientMsgListener;
import com.zenlalio.coolshare.softap.SocketServer;
import com.zenlalio.coolshare.softap.SocketServer.ServerMsgListener;
import com.zenlalio.coolshare.softap.WifiHotManager;
import com.zenlalio.coolshare.softap.WifiHotManager.OpretionsType;
import com.zenlalio.coolshare.utils.CustomProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives callbacks from three places: device taps from ServiceListFragment, hotspot scan and
 * join results from WifiHotManager, and P2P results from WifiDirectManager. onCreate registers
 * itself with both managers.
 */
public class MainActivity extends SlidingActivity implements ServiceListFragment.DeviceClickListener,
    WifiHotManager.WifiBroadCastOperations, WifiDirectManager.WifiP2pBroadCastOperations {
    /**
     * Intent extra naming the screen that started this one. onResume copies it into
     * fromWhichActivity, and both onResume and disPlayP2pConResult branch on its value.
     */
    public static final String FROM_WHICH_ACTIVITY = "from_which_activity";
    
    /**
     * Intent extra read in onResume into disconnectConnection. When it is true,
     * disPlayP2pConResult requests no connection info.
     */
    public static final String DISCONNECT_CONNECTION = "disconnec_connettion";
    /**
     * Set by the continue-send button. While it is true, a return from the picker with the entry
     * count at 2 reconnects to the current receiver instead of showing the scanning view. The
     * finish-send, cancel-send and onDestroy paths reset it.
     */
    public static boolean IS_CONITNUE_SEND = false;
    /**
     * Cleared when onResume goes to enterMainActivitySecond from the picker. Nothing in this class
     * reads it.
     */
    public static boolean IS_DISCONNECT_DELAY = true;
    
    /**
     * This class writes the two connection-state strings only in onDestroy, where both go back to
     * "Disconnected".
     */
    public static String CONNECTION_STATE_LAST = "Disconnected";
    public static String CONNECTION_STATE_NOW = "Disconnected";
    
    private LinearLayout finishSendLayout = null;
    private LinearLayout continueSendLayout = null;
    private LinearLayout cancelSendLayout = null;
    private LinearLayout finishReceiveLayout;
    private LinearLayout cancelReceiveLayout;
    private LinearLayout iWantSendLayout;
    private LinearLayout iWantReceiveLayout;
    private ImageView btSlideLayout;
    private ImageView historyRecordLayout;
    private LinearLayout modifyNickNameLayout;
    private TextView tvCurrentNetwork;

    /**
     * Built while the activity is constructed on the main thread. Discovery timers, the P2P
     * timeout toast and the teardown runnables posted below therefore all run on the UI thread,
     * one after another.
     */
    private Handler handler = new Handler();
    /**
     * Both handlers stay null until initClientHandler and initServerHandler build them. The socket
     * listeners in initClient and initServer call obtainMessage on clientHandler, so those init
     * calls must run before any socket starts.
     */
    private Handler clientHandler;
    private Handler serverHandler;

    /**
     * The receiver last picked in connectP2p. disPlayWifiConResult compares its ssid with the
     * joined network before starting the client.
     */
    private WiFiP2pService service;
    // p2p
    private WifiP2pManager mWifiP2pManager;
    /**
     * Obtained once in onCreate and used for requestConnectionInfo and stopPeerDiscovery.
     */
    private Channel mChannel;
    private WifiDirectManager mWifiDirectManager;

    public static final String SCANNABLE = "scannable";
    public static final String CONTINUE_SEND = "continue_send";
    public static final String IMAGE_HEADER = "imageHeader";

    private IWXAPI wxApi;
    private BluetoothAdapter mBluetoothAdapter;
    private InviteFriendInstallView mInviteInstallView;
    private View maskView;
    private SharedPreferences sharedPref;

    private NetworkInfo mNetworkInfo;
    private WifiInfo mWifiInfo;

    /**
     * Both modes are reloaded from preferences on every onResume, with WifiHelper.SOFT_AP as the
     * default. Changing them in settings takes effect when the user returns to this screen.
     */
    private int sendConnectionMode;
    private int receiveConnectionMode;

    private WifiHotManager mWifiHotManager;
    private WifiManager mWifiManager;
    /**
     * The scan list last delivered to disPlayWifiScanResult. connectToHotpot looks up the chosen
     * SSID in it.
     */
    private List<ScanResult> mWifiList;
    /**
     * BSSIDs of every network in the last scan, including ones that are not receivers. A reported
     * receiver missing from this list counts as lost.
     */
    private List<String> mScanResultAddresList = new ArrayList<String>();
    /**
     * Hotspot configuration saved when receiving over SOFT_AP starts. Each closeAWifiHot call gets
     * it back.
     */
    private WifiConfiguration mWifiConfiguration;
    private ConnectivityManager mConnectivity;

    private SocketClient client;
    private SocketServer server;
    /**
     * Multicast announcer thread for SAME_LAN receiving. A new one replaces it when another
     * network is joined, and cancel-receive interrupts it.
     */
    private Thread multicastSocketServer;

    /**
     * Both values come from the current intent in onResume. disPlayP2pConResult sets
     * fromWhichActivity to null after it has acted, so a repeated callback does nothing.
     */
    private String fromWhichActivity;
    private boolean disconnectConnection = false;

    private static final String TAG = "MainActivity";
    private boolean isConnected;

    public static  final String WIFI_P2P_SEARCHING = "wifiP2pSearching";

    /**
     * The repeating discovery task set by discoverDevice. removeIntervalSencDiscover is the only
     * place that sets it back to null. enterMainActivitySecond treats a non-null value as
     * discovery already running.
     */
    private Runnable intervalSencRunnable;

    private String deviceName;
    /**
     * Message codes handled by ServiceListFragment's handler, sent through sendMessageToUI.
     * MSG_DEVICE_FOUND carries the WiFiP2pService of the new receiver.
     */
    public static final int MSG_DEVICE_FOUND = 100031;
    public static final int MSG_DEVICE_LOST = 100032;
    public static final int MSG_DEVICE_LOST_ALL = 100033;

        /**
         * Time of the back press that last showed the exit toast. It starts at 0, so the first
         * press always shows the toast.
         */
        private  long exitTime = 0;  
    private Activity mActivity;
    protected ListFragment mFrag;

    /**
     * connectP2p posts this for WIFI_DIRECT after WifiHelper.P2P_CONNECTION_TIMEOUT. Only the
     * picker branch of disPlayP2pConResult removes it; on any other path the toast appears even
     * after a successful connection.
     */
    private Runnable p2pConnectionTimeout = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(MainActivity.this, R.string.p2p_connection_timeout,
                    Toast.LENGTH_LONG).show();
        }
    };

    private final IntentFilter mIntentFilter = new IntentFilter();
    private BroadcastReceiver destroyMainActivityBroadcast;
    private BroadcastReceiver updateReceiverUIBroadcast = null;

    private WifiP2pDevice mThisDevice = null;

    /**
     * Selected items keyed by URI. onResume and enterMainActivitySecond replace it with the
     * intent's "selected_file" extra.
     */
    private HashMap<Uri, SelectedContent> mSelectMap = new HashMap<Uri, SelectedContent>();
    /**
     * Stays -1 until disPlayWifiConResult records the id of the receiver's hotspot. Every forget
     * call checks for a value >= 0.
     */
    private int networkId = -1;

    /**
     * Returns the field itself. onResume clears this same map before switching the field to the
     * intent's map.
     */
    public HashMap<Uri, SelectedContent> getmSelectMap() {
        return mSelectMap;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads its extras with getIntent(). Without this call it would keep reading the
        // intent that first created the activity.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.main_bg);

        // 监听WiFi网络状况
        mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Writes "isFirstIn" as false on every creation, so the flag stays false after the first
        // launch.
        sharedPref = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);

        // Both managers get this activity as their callback target. The P2P channel is set up on
        // the main looper, and Wi-Fi is started before the device name is pushed to the Wi-Fi
        // Direct manager.
        mWifiHotManager = WifiHotManager.getInstance(this, this);
        mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
        mWifiDirectManager = WifiDirectManager.getInstance(this, this);
        mWifiDirectManager.startWifi();
        mWifiDirectManager.setDeviceName(sharedPref.getString("deviceMode", ""));

        maskView = findViewById(R.id.view_mask);
        mInviteInstallView = (InviteFriendInstallView) findViewById(R.id.invite_friend_install_view);
        final LinearLayout inviteInstallLayout = (LinearLayout) findViewById(R.id.invite_friend_install_layout);
        LinearLayout btInviteLayout = (LinearLayout) findViewById(R.id.bluetooth_invite);
        LinearLayout hotspotInviteLayout = (LinearLayout) findViewById(R.id.hotspot_invite);
        LinearLayout weixinInviteLayout = (LinearLayout) findViewById(R.id.weixin_invite);
        weixinInviteLayout.setOnClickListener(new InviteFriendWeixinClickListener());
        LinearLayout qqInviteLayout = (LinearLayout) findViewById(R.id.qq_invite);
        LinearLayout emailInviteLayout = (LinearLayout) findViewById(R.id.email_invite);
        LinearLayout messageInviteLayout = (LinearLayout) findViewById(R.id.message_invite);

        // The mask is shown only while the invite panel is visible, through the status listener
        // below. Tapping it closes the panel.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteInstallView.isShow()) {
                    mInviteInstallView.dismiss();
                }
            }
        });

        mInviteInstallView.setOnStatusListener(new InviteFriendInstallView.onStatusListener() {
            @Override
            public void onShow() {
                maskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });
        inviteInstallLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteInstallView.isShow()) {
                    mInviteInstallView.dismiss();
                } else {
                    mInviteInstallView.show();
                }
            }
        });
        // Stores in "isBTOnByApp" whether Bluetooth was off before this share. onKeyDown reads the
        // flag on exit. While the adapter is turning on or off, neither branch writes, so the old
        // value stays.
        btInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = sharedPref.edit();
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                int state = mBluetoothAdapter.getState();
                if (state == BluetoothAdapter.STATE_OFF) {
                    editor.putBoolean("isBTOnByApp", true);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    editor.putBoolean("isBTOnByApp", false);
                }
                editor.commit();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                // Targets the system Bluetooth sharing activity by class name. The app's own
                // package file, from getPackageResourcePath, is the file sent.
                intent.setClassName("com.android.bluetooth",
                        "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
                // 将文件URI放入
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getPackageResourcePath())));
                // 传播Intent
                startActivity(intent);
            }
        });
        hotspotInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HotspotInviteActivity.class);
                startActivity(intent);
            }
        });
        qqInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a share request of type 1 with the invite text. The cancel, error and
                // complete callbacks do nothing.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MainActivity.this);
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "要分享的标题");
                params.putString("summary",
                        MainActivity.this.getString(R.string.coolcloud_share_content));
                mTencent.shareToQQ(MainActivity.this, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onError(UiError arg0) {
                    }
                    @Override
                    public void onComplete(Object arg0) {
                    }
                });
            }
        });
        messageInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS composer with the invite text in "sms_body". This class does not
                // handle the result for request code 1002.
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                sendIntent.putExtra("sms_body",
                        MainActivity.this.getString(R.string.coolcloud_share_content));
                sendIntent.setType("vnd.android-dir/mms-sms");
                MainActivity.this.startActivityForResult(sendIntent, 1002);
            }
        });
        emailInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itSendEmail = new Intent(Intent.ACTION_SEND);
                // setPackage restricts the share to the com.android.email package, so no chooser
                // is shown.
                itSendEmail.setPackage("com.android.email");
                itSendEmail.setType("text/plain");
                itSendEmail.putExtra(Intent.EXTRA_TEXT,
                        MainActivity.this.getString(R.string.coolcloud_share_content));
                startActivity(itSendEmail);
            }
        });

        TextView deviceModel = (TextView) findViewById(R.id.device_model);
        // Seeds the display name with Build.MODEL when the key is missing. onResume reads the same
        // key back, so a name changed in the settings screen appears when the user returns.
        if (!sharedPref.contains("deviceMode")) {
            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putString("deviceMode", Build.MODEL);
            mEditor.commit();
        }

        deviceName = sharedPref.getString("deviceMode", "");
        deviceModel.setText(deviceName);
        // 0.59375 is 19/32 of the screen height. On a 1280 px display that gives 760, and the top
        // margin is 760 minus 50 dp converted to pixels by Utils.dip2px.
        int upHalfHeight = (int) (this.getWindowManager().getDefaultDisplay().getHeight() * 0.59375);
        FrameLayout upHalfPart = (FrameLayout) findViewById(R.id.user_info_send_button);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(0, upHalfHeight - Utils.dip2px(this, 50), 0, 0);
        upHalfPart.setLayoutParams(mLayoutParams);
        // Closes this screen when the FINISH_MAIN_ACTIVITY action is broadcast. onDestroy
        // unregisters it.
        destroyMainActivityBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(destroyMainActivityBroadcast, new IntentFilter("net.coolpadcode.index.FINISH_MAIN_ACTIVITY"));

        IntentFilter updateReceiverUIFilter = new IntentFilter();
        updateReceiverUIFilter.addAction("net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW");
        // Listens for the receive-list action and hands this activity to
        // UpdateReceiverUIBroadcastReceiver. onDestroy unregisters it as well.
        updateReceiverUIBroadcast = new UpdateReceiverUIBroadcastReceiver(this);
        registerReceiver(updateReceiverUIBroadcast, updateReceiverUIFilter);
        LogUtil.d(MainActivity.TAG, "broadcastReceiver is registered");

        iWantSendLayout = (LinearLayout) findViewById(R.id.i_want_send);
        iWantReceiveLayout = (LinearLayout) findViewById(R.id.i_want_receive);
        cancelReceiveLayout = (LinearLayout) findViewById(R.id.cancel_receive);
        finishReceiveLayout = (LinearLayout) findViewById(R.id.finish_receive);

        cancelSendLayout = (LinearLayout) findViewById(R.id.cancel_send);
        finishSendLayout = (LinearLayout) findViewById(R.id.finish_send);
        continueSendLayout = (LinearLayout) findViewById(R.id.continue_send);

        btSlideLayout = (ImageView) findViewById(R.id.slide_index);
        historyRecordLayout = (ImageView) findViewById(R.id.history_record);
        modifyNickNameLayout = (LinearLayout) findViewById(R.id.nick_name_layout);
        tvCurrentNetwork = (TextView) findViewById(R.id.current_network);

        // Opens the file picker. In SOFT_AP mode it also turns Wi-Fi on and starts scanning for
        // hotspots right away, so receivers may be found while the user chooses files. The other
        // modes start discovery only when enterMainActivitySecond runs on return.
        iWantSendLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FileExplorerTabActivity.class);
                startActivity(intent);
                if (sendConnectionMode == WifiHelper.SOFT_AP) {
                    mWifiHotManager.startWifi();
                    discoverDevice(sendConnectionMode);
                }
            }
        });
        iWantReceiveLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // In SOFT_AP mode the handlers are built before initServer because its listener
                // needs clientHandler. The current hotspot configuration is saved for the later
                // closeAWifiHot calls. The hotspot is named by decodeSsid so that senders can find
                // it and read the name back.
                if (receiveConnectionMode == WifiHelper.SOFT_AP) { // Softap
                    initClientHandler();
                    initServerHandler();
                    mWifiConfiguration = mWifiManager.getWifiApConfiguration();
                    mWifiHotManager.startAWifiHot(decodeSsid());
                    initServer();
                } else if (receiveConnectionMode == WifiHelper.WIFI_DIRECT) { // WifiDirect
                    // Adds the receive-list fragment under the same tag initServer uses, only if
                    // it is not already there. disPlayP2pConResult later gives this fragment to
                    // requestConnectionInfo.
                    FragmentManager fragmentManager2 = getFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2
                            .beginTransaction();
                    ReceiveContentListFragment rclf = (ReceiveContentListFragment) getFragmentManager()
                            .findFragmentByTag("sended_content_list");
                    LogUtil.d(TAG, "rclf == null" + (rclf == null));
                    if (rclf == null) {
                        rclf = new ReceiveContentListFragment();
                        fragmentTransaction2.add(R.id.up_half_part, rclf,
                                "sended_content_list");
                    }
                    fragmentTransaction2.commit();
                    discoverDevice(WifiHelper.WIFI_DIRECT);
                    mWifiDirectManager.registerWifiP2pConnectBroadCast();
                } else if (receiveConnectionMode == WifiHelper.SAME_LAN) { // MulticastSocket
                    mWifiHotManager.registerWifiConnectBroadCast();
                }

                iWantReceiveLayout.setVisibility(View.GONE);
                iWantSendLayout.setVisibility(View.GONE);
                cancelReceiveLayout.setVisibility(View.VISIBLE);
            }
        });
        cancelSendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears every receiver from the list first, then puts the idle layout back. The
                // intent built here is never started.
                sendMessageToUI(MSG_DEVICE_LOST_ALL, null, 0, 0);
                
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra(FROM_WHICH_ACTIVITY, "CoolShareActivity");
                intent.putExtra(DISCONNECT_CONNECTION, true);
                fromWhichActivity = "CoolShareActivity";
                IS_CONITNUE_SEND = false;
                
                CustomProgressBar senderProgressBar = (CustomProgressBar) findViewById(R.id.send_file_progress_bar);
                ImageView ivEnterSenderHistory = (ImageView) findViewById(R.id.iv_enter_send_history_record);
                TextView tvReceiverDevice = (TextView) findViewById(R.id.receiver_device_model);
                FrameLayout sendingFileFrame = (FrameLayout) findViewById(R.id.sending_file_frame);

                finishSendLayout.setVisibility(View.GONE);
                continueSendLayout.setVisibility(View.GONE);

                senderProgressBar.setProgress(0);
                tvReceiverDevice.setText("");
                ivEnterSenderHistory.setVisibility(View.GONE);
                sendingFileFrame.setVisibility(View.GONE);
                FrameLayout scanningLayout = (FrameLayout) findViewById(R.id.scanning_frame);
                scanningLayout.setVisibility(View.GONE);
                RelativeLayout scanningWaveCircleLayout = (RelativeLayout) findViewById(R.id.scanning_wave_circle_layout);
                if (scanningWaveCircleLayout != null
                        && scanningWaveCircleLayout.getVisibility() == View.VISIBLE) {
                    scanningWaveCircleLayout.setVisibility(View.GONE);
                }
                FrameLayout appSummaryFrame = (FrameLayout) findViewById(R.id.app_summary_frame);
                FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);

                historyRecordLayout.setVisibility(View.VISIBLE);
                btSlideLayout.setVisibility(View.VISIBLE);
                fixedWaveLayout.setVisibility(View.VISIBLE);
                appSummaryFrame.setVisibility(View.VISIBLE);
                cancelSendLayout.setVisibility(View.GONE);
                iWantSendLayout.setVisibility(View.VISIBLE);
                iWantReceiveLayout.setVisibility(View.VISIBLE);
                modifyNickNameLayout.setEnabled(true);
                // SOFT_AP: stops the scan timer and forgets the receiver's hotspot if it was
                // joined. WIFI_DIRECT: cancels the pending connection. The SAME_LAN client is not
                // touched here.
                if (sendConnectionMode == WifiHelper.SOFT_AP) {
                    removeIntervalSencDiscover();
                    if (networkId >= 0) {
                        mWifiManager.forget(networkId, null);
                    }
                    mWifiHotManager.unRegisterWifiStateBroadCast();
                    mWifiHotManager.unRegisterWifiScanBroadCast();
                } else if (sendConnectionMode == WifiHelper.WIFI_DIRECT) {
                    mWifiDirectManager.cancelConnection();
                }
            }
        });

        cancelReceiveLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                CustomProgressBar receiverProgressBar = (CustomProgressBar) findViewById(R.id.receive_file_progress_bar);
                ImageView ivEnterReceiveHistory = (ImageView) findViewById(R.id.iv_enter_receive_history_record);
                TextView tvSenderDevice = (TextView) findViewById(R.id.sender_device_model);
                FrameLayout receivingFileFrame = (FrameLayout) findViewById(R.id.receiving_file_frame);

                // These views belong to the receive fragment's layout and may be missing if it was
                // never added, hence the null checks.
                if (receiverProgressBar != null) {
                    receiverProgressBar.setProgress(0);
                }
                if (tvSenderDevice != null) {
                    tvSenderDevice.setText("");
                }
                if (ivEnterReceiveHistory != null) {
                    ivEnterReceiveHistory.setVisibility(View.GONE);
                }
                if (receivingFileFrame != null) {
                    receivingFileFrame.setVisibility(View.GONE);
                }
                FrameLayout appSummaryFrame = (FrameLayout) findViewById(R.id.app_summary_frame);
                appSummaryFrame.setVisibility(View.VISIBLE);
                fromWhichActivity = "CoolShareActivity";
                tvCurrentNetwork.setVisibility(View.GONE);
                cancelReceiveLayout.setVisibility(View.GONE);
                iWantSendLayout.setVisibility(View.VISIBLE);
                iWantReceiveLayout.setVisibility(View.VISIBLE);

                // The teardown is posted so it runs after the click returns and the UI has
                // switched. Stopping the server, closing the hotspot and restarting Wi-Fi can take
                // time.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (receiveConnectionMode == WifiHelper.SOFT_AP) { // Softap
                            if (server != null) {
                                server.clearServer();
                                server.stopListner();
                                server = null;
                            }
                            // Closes the hotspot with the configuration saved when receiving
                            // started, then turns normal Wi-Fi back on.
                            mWifiHotManager.closeAWifiHot(mWifiConfiguration);
                            mWifiHotManager.startWifi();
                        } else if (receiveConnectionMode == WifiHelper.WIFI_DIRECT) { // WifiDirect
                            mWifiDirectManager.cancelConnection();
                        } else if (receiveConnectionMode == WifiHelper.SAME_LAN) { // MulticastSocket
                            mWifiHotManager.unRegisterWifiConnectBroadCast();
                            if (multicastSocketServer != null) {
                                multicastSocketServer.interrupt();
                                multicastSocketServer = null;
                            }
                            if (server != null) {
                                server.clearServer();
                                server.stopListner();
                                server = null;
                            }
                        }
                    }
                });
            }
        });

        // Finish-receive runs three steps. It resets the receive views, then tears down the
        // transport in a posted runnable, and finally clears the sent-receiver slots and restarts
        // discovery in the current send mode.
        finishReceiveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra(FROM_WHICH_ACTIVITY, "CoolShareActivity");
                intent.putExtra(DISCONNECT_CONNECTION, true);
                fromWhichActivity = "CoolShareActivity";
                CustomProgressBar receiverProgressBar = (CustomProgressBar) findViewById(R.id.receive_file_progress_bar);
                ImageView ivEnterReceiveHistory = (ImageView) findViewById(R.id.iv_enter_receive_history_record);
                TextView tvSenderDevice = (TextView) findViewById(R.id.sender_device_model);
                FrameLayout receivingFileFrame = (FrameLayout) findViewById(R.id.receiving_file_frame);

                finishReceiveLayout.setVisibility(View.GONE);

                receiverProgressBar.setProgress(0);
                tvSenderDevice.setText("");
                ivEnterReceiveHistory.setVisibility(View.GONE);
                receivingFileFrame.setVisibility(View.GONE);
                FrameLayout appSummaryFrame = (FrameLayout) findViewById(R.id.app_summary_frame);
                FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);

                historyRecordLayout.setVisibility(View.VISIBLE);
                btSlideLayout.setVisibility(View.VISIBLE);
                fixedWaveLayout.setVisibility(View.VISIBLE);
                appSummaryFrame.setVisibility(View.VISIBLE);
                iWantSendLayout.setVisibility(View.VISIBLE);
                iWantReceiveLayout.setVisibility(View.VISIBLE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (receiveConnectionMode == WifiHelper.SOFT_AP) { // Softap
                            if (server != null) {
                                // 告知所有客户端服务端要断开移动热点了
                                server.sendMsgToAllCLients("1");
                                // Blocks the UI thread for 500 ms so the "1" can reach the senders
                                // before the sockets close. A sender's initClient listener turns
                                // any server message into MSG_FINISH_RECEIVE, and clientHandler
                                // then leaves the hotspot.
                                SystemClock.sleep(500);
                                server.clearServer();
                                server.stopListner();
                                server = null;
                                mWifiHotManager.closeAWifiHot(mWifiConfiguration);
                                mWifiHotManager.disableWifiHot();
                            }
                            mWifiHotManager.startWifi();
                        } else if (receiveConnectionMode == WifiHelper.WIFI_DIRECT) { // WifiDirect
                            mWifiDirectManager.disconnect();
                        }
                    }
                });

                // After the list is emptied, the next scan reports every receiver still present,
                // because sendedBuddies no longer holds their names.
                if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
                    DiscoverDeviceService.sendedBuddies.clear();
                }
                sendMessageToUI(MSG_DEVICE_LOST, null, 0, 0);

                discoverDevice(sendConnectionMode);
            }
        });

        finishSendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                modifyNickNameLayout.setEnabled(true);

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra(FROM_WHICH_ACTIVITY, "CoolShareActivity");
                intent.putExtra(DISCONNECT_CONNECTION, true);
                // Resetting the flag makes the next return from the picker take the normal path in
                // onResume rather than the reconnect path.
                IS_CONITNUE_SEND = false;
                fromWhichActivity = "CoolShareActivity";
                CustomProgressBar senderProgressBar = (CustomProgressBar) findViewById(R.id.send_file_progress_bar);
                ImageView ivEnterSenderHistory = (ImageView) findViewById(R.id.iv_enter_send_history_record);
                TextView tvReceiverDevice = (TextView) findViewById(R.id.receiver_device_model);
                FrameLayout sendingFileFrame = (FrameLayout) findViewById(R.id.sending_file_frame);

                finishSendLayout.setVisibility(View.GONE);
                continueSendLayout.setVisibility(View.GONE);
                
                senderProgressBar.setProgress(0);
                tvReceiverDevice.setText("");
                ivEnterSenderHistory.setVisibility(View.GONE);
                sendingFileFrame.setVisibility(View.GONE);
                FrameLayout appSummaryFrame = (FrameLayout) findViewById(R.id.app_summary_frame);
                FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);

                historyRecordLayout.setVisibility(View.VISIBLE);
                btSlideLayout.setVisibility(View.VISIBLE);
                fixedWaveLayout.setVisibility(View.VISIBLE);
                appSummaryFrame.setVisibility(View.VISIBLE);
                iWantSendLayout.setVisibility(View.VISIBLE);

                // The network teardown runs after this handler returns. networkId is only >= 0
                // once disPlayWifiConResult has recorded the joined hotspot.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendConnectionMode == WifiHelper.SOFT_AP) { // Softap
                            if (networkId >= 0) {
                                mWifiManager.forget(networkId, null);
                            }
                            if (client != null) {
                                client.clearClient();
                                client.stopAcceptMessage();
                                client = null;
                            }
                            removeIntervalSencDiscover();
                            mWifiHotManager.closeAWifiHot(mWifiConfiguration);
                            mWifiHotManager.startWifi();
                        } else if (sendConnectionMode == WifiHelper.WIFI_DIRECT) { // WifiDirect
                            mWifiDirectManager.disconnect();
                        }
                    }
                });

                if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
                    DiscoverDeviceService.sendedBuddies.clear();
                }
                sendMessageToUI(MSG_DEVICE_LOST, null, 0, 0);

                // Also closes the file picker, which may still be open under this screen.
                sendBroadcast(new Intent("net.micode.fileexplorer.FINISH_FILE_EXPLORER_ACTIVITY"));
            }
        });

        continueSendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, FileExplorerTabActivity.class);
                // Stops discovery because a receiver is already connected. On return, onResume
                // sees the flag and reconnects to the same receiver when the entry count is 2.
                IS_CONITNUE_SEND = true;
                removeIntervalSencDiscover();
                startActivity(intent);
            }            
        });

        btSlideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SlidingMenu of this activity is toggled. A null menu is ignored.
                SlidingMenu mSlidingMenu = ((SlidingActivity) mActivity).getSlidingMenu();
                if (mSlidingMenu != null) {
                    mSlidingMenu.toggle();
                }
            }
        });

        historyRecordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HistoryRecordActivity.class);
                startActivity(intent);
            }
        });

        modifyNickNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the name currently shown, not the stored preference, to the settings
                // screen.
                Intent intent = new Intent(MainActivity.this, PersonalSettingActivity.class);
                TextView textView = (TextView) findViewById(R.id.device_model);
                String deviceMode = textView.getText().toString();
                intent.putExtra("deviceMode", deviceMode);
                startActivity(intent);
            }
        });
        
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start a new menu fragment is created. After recreation the restored fragment
        // is looked up instead, so a second copy is not stacked into menu_frame.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getFragmentManager().beginTransaction();
            mFrag = new SampleListFragment();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (ListFragment) this.getFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        setSlidingActionBarEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the invite panel whenever the screen comes back, such as after a share activity
        // returns.
        if (mInviteInstallView.isShow()) {
            mInviteInstallView.dismiss();
        }

        sendConnectionMode = sharedPref.getInt("send_connection_mode", WifiHelper.SOFT_AP);
        receiveConnectionMode = sharedPref.getInt("receive_connection_mode", WifiHelper.SOFT_AP);
        LogUtil.d("devlog", "sendConnectionMode" + sendConnectionMode);
        LogUtil.d("devlog", "receiveConnectionMode" + receiveConnectionMode);
        // Shows the "no network" label for SAME_LAN only while receiving is active.
        // disPlayWifiConResult replaces the label with the SSID once a network is joined.
        if (receiveConnectionMode == WifiHelper.SAME_LAN) {
            if (cancelReceiveLayout.getVisibility() == View.VISIBLE) {
                tvCurrentNetwork.setVisibility(View.VISIBLE);
                tvCurrentNetwork.setText(getString(R.string.current_network, getString(R.string.no_network)));
            }
        } else {
            tvCurrentNetwork.setVisibility(View.GONE);
        }

        // SAME_LAN discovery uses a one-shot thread, so any hotspot or P2P timer left from an
        // earlier mode is removed. The field itself is not set to null.
        if (intervalSencRunnable != null && sendConnectionMode == WifiHelper.SAME_LAN) {
            handler.removeCallbacks(intervalSencRunnable);
        }
        fromWhichActivity = getIntent().getStringExtra(FROM_WHICH_ACTIVITY);
        LogUtil.d(TAG, "fromWhichActivity: " + fromWhichActivity);
        LogUtil.d(TAG, "enterMainActivityCount: " + WifiHelper.ENTER_MAIN_ACTIVITY_COUNT);
        disconnectConnection = getIntent().getBooleanExtra(DISCONNECT_CONNECTION, false);
        // Three cases follow. A first return from the picker (count 2, no continue flag) builds
        // the scanning view. A return marked CoolShareActivity makes sure the receiver list
        // fragment exists. A return with continue-send set and count 2 reconnects to the receiver
        // it was sending to.
        if (!IS_CONITNUE_SEND) {
            if ("FileExplorerTabActivity".equals(fromWhichActivity)
                    && WifiHelper.ENTER_MAIN_ACTIVITY_COUNT == 2) {
                IS_DISCONNECT_DELAY = false;
                enterMainActivitySecond();            
            } else if ("CoolShareActivity".equals(fromWhichActivity)) {
                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2
                        .beginTransaction();
                ServiceListFragment slf = (ServiceListFragment) getFragmentManager()
                        .findFragmentByTag("scanned_service_list");
                LogUtil.d(TAG, "slf == null" + (slf == null));
                if (slf == null) {
                    slf = new ServiceListFragment();
                    fragmentTransaction2.add(R.id.scan_wave_part, slf, "scanned_service_list");
                }
                fragmentTransaction2.commit();
            }
        } else if (WifiHelper.ENTER_MAIN_ACTIVITY_COUNT == 2) {
            // Resets the count so that a later resume with the same intent does not run this block
            // again.
            WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 1;
            if (mSelectMap != null) {
                mSelectMap.clear();
            }
            // Takes the newly picked files. The earlier map is cleared first, so holders of the
            // old map from getmSelectMap also see it emptied.
            mSelectMap = (HashMap<Uri, SelectedContent>) getIntent().getSerializableExtra(
                    "selected_file");
            if (sendConnectionMode == WifiHelper.SOFT_AP) {
                // SOFT_AP checks that Wi-Fi is still connected, which means the receiver's hotspot
                // is still joined. If so it restores the sending view and opens a new client to
                // WifiHelper.SOFTAP_IP_SERVER. If not, both receiver maps are cleared and scanning
                // starts again.
                NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.isConnected()
                        && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    enterMainActivityConnected();
                    ContentListFragment clf1 = (ContentListFragment) getFragmentManager()
                            .findFragmentByTag("selected_content_list");
                    finishSendLayout.setVisibility(View.GONE);
                    continueSendLayout.setVisibility(View.GONE);
                    // Uses the address and nickname saved from the last connection to show the
                    // receiver again in buddies.
                    String deviceAddress = sharedPref.getString("local_mac_address", null);
                    clf1.setCurrentView(deviceAddress, null);
                    if (deviceAddress != null) {
                        DiscoverDeviceService.buddies.put(deviceAddress, sharedPref.getString(
                                "receiver_nick_name", null));
                    }
                    String receiverAddress = sharedPref.getString("RECEIVER_ADDRESS", null);
                    LogUtil.d(TAG, "Receiver address: " + receiverAddress);
                    if (receiverAddress != null && clf1 != null) {
                        initClient(WifiHelper.SOFTAP_IP_SERVER);
                    }
                } else {
                    if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
                        DiscoverDeviceService.sendedBuddies.clear();
                    }
                    if (!DiscoverDeviceService.buddies.isEmpty()) {
                        DiscoverDeviceService.buddies.clear();
                    }
                    sendMessageToUI(MSG_DEVICE_LOST_ALL, null, 0, 0);
                    enterMainActivityDisconnect();
                }
            } else if (sendConnectionMode == WifiHelper.WIFI_DIRECT) {
                // The WIFI_DIRECT case follows the same pattern but checks the P2P network. The
                // client host is the group owner address, obtained asynchronously, so initClient
                // runs later on the callback.
                NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI_P2P);
                if (info != null && info.isConnected()
                        && info.getType() == ConnectivityManager.TYPE_WIFI_P2P) {
                    enterMainActivityConnected();
                    ContentListFragment clf1 = (ContentListFragment) getFragmentManager()
                            .findFragmentByTag("selected_content_list");
                    finishSendLayout.setVisibility(View.GONE);
                    continueSendLayout.setVisibility(View.GONE);
                    String deviceAddress = sharedPref.getString("local_mac_address", null);
                    clf1.setCurrentView(deviceAddress, null);
                    if (deviceAddress != null) {
                        DiscoverDeviceService.buddies.put(deviceAddress, sharedPref.getString(
                                "receiver_nick_name", null));
                    }
                    String receiverAddress = sharedPref.getString("RECEIVER_ADDRESS", null);
                    LogUtil.d(TAG, "Receiver address: " + receiverAddress);
                    if (receiverAddress != null && clf1 != null) {
                        // The group owner's address comes from the Wi-Fi Direct connection info.
                        mWifiP2pManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                            @Override
                            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                initClient(info.groupOwnerAddress.getHostAddress());
                            }
                        });
                    }
                } else {
                    enterMainActivityDisconnect();
                }
            }
        }

        TextView deviceModel = (TextView) findViewById(R.id.device_model);
        deviceName = sharedPref.getString("deviceMode", "");
        deviceModel.setText(deviceName);
    }

    /**
     * Mode 1 scans for hotspots at once and then every 6000 ms. Mode 2 starts P2P discovery at
     * once and then every 120000 ms (two minutes). Mode 3 starts a single multicast client thread
     * with no repeat. The field holds only the latest runnable, so each call first cancels the
     * one before it.
     */
    private void discoverDevice(int connectionMethod) {
        // Each tick clears buddies before scanning. The map therefore holds only receivers seen
        // since the last tick, and the tick then reposts itself.
        LogUtil.d(TAG, "connectionMethod:" + connectionMethod);
        handler.removeCallbacks(intervalSencRunnable);
        if (connectionMethod == WifiHelper.SOFT_AP) {// Softap
            // clientHandler must exist before a hotspot is joined, because disPlayWifiConResult
            // ends in initClient, whose listener sends through it.
            this.initClientHandler();
            intervalSencRunnable = new Runnable() {// 定时器
                @Override
                public void run() {
                    LogUtil.d(TAG, "scan wifi hot after6000s");
                    if (!DiscoverDeviceService.buddies.isEmpty()) {
                        DiscoverDeviceService.buddies.clear();
                    }
                    mWifiHotManager.scanWifiHot();
                    handler.postDelayed(this, WifiHelper.SCAN_WIFI_HOT_INTERVAL);
                }
            };
            handler.post(intervalSencRunnable);
        } else if (connectionMethod == WifiHelper.WIFI_DIRECT) {// WifiDirect
            intervalSencRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "scan wifi direct after 10s");
                    if (!DiscoverDeviceService.buddies.isEmpty()) {
                        DiscoverDeviceService.buddies.clear();
                    }
                    mWifiDirectManager.scanWifiP2p();
                    handler.postDelayed(this, WifiHelper.SCAN_WIFI_DIRECT_INTERVAL);
                }
            };
            handler.post(intervalSencRunnable);
        } else if (connectionMethod == WifiHelper.SAME_LAN) {
            // This thread is not kept in a field, so neither removeIntervalSencDiscover nor
            // onDestroy can stop it.
            Thread multicastSocketClient = new Thread(new MulticastSocketClient());
            multicastSocketClient.start();
        }
    }

    /**
     * 进入Main界面，连接成功
     */
    private void enterMainActivityConnected() {
        // Switches to the sending view. The receiver's nickname was stored by connectP2p. The
        // scanning animation is hidden.
        FrameLayout appSummaryLayout = (FrameLayout) findViewById(R.id.app_summary_frame);
        appSummaryLayout.setVisibility(View.GONE);
        iWantSendLayout.setVisibility(View.GONE);
        cancelSendLayout.setVisibility(View.VISIBLE);

        ImageView ivEnterHistory = (ImageView) findViewById(R.id.iv_enter_send_history_record);
        ivEnterHistory.setVisibility(View.GONE);

        FrameLayout sendingFileFrame = (FrameLayout) findViewById(R.id.sending_file_frame);
        sendingFileFrame.setVisibility(View.VISIBLE);

        TextView tvRecevierDevice = (TextView) findViewById(R.id.receiver_device_model);
        tvRecevierDevice.setText(sharedPref.getString("receiver_nick_name", null));

        FrameLayout scanningLayout = (FrameLayout) findViewById(R.id.scanning_frame);
        scanningLayout.setVisibility(View.GONE);
        RelativeLayout scanningWaveCircleLayout = (RelativeLayout) findViewById(R.id.scanning_wave_circle_layout);
        scanningWaveCircleLayout.setVisibility(View.GONE);
    }
    
    /**
     * 搜索界面显示
     */
    private void enterMainActivityDisconnect() {
        // Restarts discovery in the current send mode before showing the scanning view. It also
        // hides any leftover progress bar, the receiver head image and the history shortcut from
        // an earlier send.
        discoverDevice(sendConnectionMode);
        FragmentManager fragmentManager2 = getFragmentManager();
        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
        ServiceListFragment slf = (ServiceListFragment) getFragmentManager().findFragmentByTag(
                "scanned_service_list");

        FrameLayout scanWavePartLayout = (FrameLayout) findViewById(R.id.scan_wave_part);
        scanWavePartLayout.setVisibility(View.VISIBLE);

        FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);
        fixedWaveLayout.setVisibility(View.GONE);

        FrameLayout scanningLayout = (FrameLayout) findViewById(R.id.scanning_frame);
        scanningLayout.setVisibility(View.VISIBLE);

        cancelSendLayout.setVisibility(View.VISIBLE);
        iWantSendLayout.setVisibility(View.GONE);
        historyRecordLayout.setVisibility(View.GONE);
        btSlideLayout.setVisibility(View.GONE);

        // Finish buttons from an earlier send or receive are hidden, so only cancel is offered
        // while scanning.
        if (finishSendLayout.getVisibility() == View.VISIBLE) {
            finishSendLayout.setVisibility(View.GONE);
        }
        if (finishReceiveLayout.getVisibility() == View.VISIBLE) {
            finishReceiveLayout.setVisibility(View.GONE);
        }
        
        RelativeLayout scanningWaveCircleLayout = (RelativeLayout) findViewById(R.id.scanning_wave_circle_layout);
        scanningWaveCircleLayout.setVisibility(View.VISIBLE);
        // The six rotating circles of the scanning animation are all made visible.
        ImageView ivRotateCircle1 = (ImageView) findViewById(R.id.ivRotateCircle1);
        ivRotateCircle1.setVisibility(View.VISIBLE);
        ImageView ivRotateCircle2 = (ImageView) findViewById(R.id.ivRotateCircle2);
        ivRotateCircle2.setVisibility(View.VISIBLE);
        ImageView ivRotateCircle3 = (ImageView) findViewById(R.id.ivRotateCircle3);
        ivRotateCircle3.setVisibility(View.VISIBLE);
        ImageView ivRotateCircle4 = (ImageView) findViewById(R.id.ivRotateCircle4);
        ivRotateCircle4.setVisibility(View.VISIBLE);
        ImageView ivRotateCircle5 = (ImageView) findViewById(R.id.ivRotateCircle5);
        ivRotateCircle5.setVisibility(View.VISIBLE);
        ImageView ivRotateCircle6 = (ImageView) findViewById(R.id.ivRotateCircle6);
        ivRotateCircle6.setVisibility(View.VISIBLE);

        CustomProgressBar customProgressBar = (CustomProgressBar) findViewById(R.id.send_file_progress_bar);
        if (customProgressBar != null && customProgressBar.getVisibility() == View.VISIBLE) {
            customProgressBar.setProgress(0);
            customProgressBar.setVisibility(View.GONE);
        }
        
        ImageView receiverHeadImage = (ImageView) findViewById(R.id.head_image_receiver);
        receiverHeadImage.setVisibility(View.GONE);
        TextView receiverDeviceModel = (TextView) findViewById(R.id.receiver_device_model);
        receiverDeviceModel.setVisibility(View.GONE);
        ImageView ivEnterSendHistoryRecord = (ImageView) findViewById(R.id.iv_enter_send_history_record);
        if (ivEnterSendHistoryRecord != null && ivEnterSendHistoryRecord.getVisibility() == View.VISIBLE) {
            ivEnterSendHistoryRecord.setVisibility(View.GONE);
        }

        RelativeLayout deviceListLayout = (RelativeLayout) findViewById(R.id.device_list);
        if (deviceListLayout != null && deviceListLayout.getVisibility() == View.GONE) {
            deviceListLayout.setVisibility(View.VISIBLE);
        }

        fragmentTransaction2.commit();
    }

    /**
     * 第二次回到Main界面时的界面初始化
     */
    private void enterMainActivitySecond() {
        // Adds the receiver list fragment only if missing. A new selected-items fragment is always
        // added under "selected_content_list", and setCurrentView, initClient and
        // disPlayP2pConResult look it up by that tag.
        FragmentManager fragmentManager2 = getFragmentManager();
        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
        ServiceListFragment slf = (ServiceListFragment) getFragmentManager().findFragmentByTag(
                "scanned_service_list");
        if (slf == null) {
            slf = new ServiceListFragment();
            fragmentTransaction2.add(R.id.scan_wave_part, slf, "scanned_service_list");
        }

        // Lowering the count to 1 keeps onResume from running this again until the picker raises
        // it.
        WifiHelper.ENTER_MAIN_ACTIVITY_COUNT = 1;
        // Receivers found while the picker was open may have gone to no list: the slots are
        // cleared and the next scan posts every receiver present.
        DiscoverDeviceService.sendedBuddies.clear();
        sendMessageToUI(MSG_DEVICE_LOST_ALL, null, 0, 0);
        FrameLayout scanWavePartLayout = (FrameLayout) findViewById(R.id.scan_wave_part);
        scanWavePartLayout.setVisibility(View.VISIBLE);

        ContentListFragment clf1 = new ContentListFragment();
        fragmentTransaction2.add(R.id.up_half_part, clf1, "selected_content_list");
        FrameLayout appSummaryLayout = (FrameLayout) findViewById(R.id.app_summary_frame);
        appSummaryLayout.setVisibility(View.GONE);

        FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);
        fixedWaveLayout.setVisibility(View.GONE);

        FrameLayout scanningLayout = (FrameLayout) findViewById(R.id.scanning_frame);
        scanningLayout.setVisibility(View.VISIBLE);
        
        cancelSendLayout.setVisibility(View.VISIBLE);
        iWantSendLayout.setVisibility(View.GONE);

        historyRecordLayout.setVisibility(View.GONE);
        btSlideLayout.setVisibility(View.GONE);

        if (finishSendLayout.getVisibility() == View.VISIBLE) {
            finishSendLayout.setVisibility(View.GONE);
        }
        if (finishReceiveLayout.getVisibility() == View.VISIBLE) {
            finishReceiveLayout.setVisibility(View.GONE);
        }

        RelativeLayout scanningWaveCircleLayout = (RelativeLayout) findViewById(R.id.scanning_wave_circle_layout);
        if (scanningWaveCircleLayout != null && scanningWaveCircleLayout.getVisibility() == View.GONE) {
            scanningWaveCircleLayout.setVisibility(View.VISIBLE);
        }

        CustomProgressBar customProgressBar = (CustomProgressBar) findViewById(R.id.send_file_progress_bar);
        if (customProgressBar != null && customProgressBar.getVisibility() == View.VISIBLE) {
            customProgressBar.setProgress(0);
        }

        FrameLayout sendingFileFrame = (FrameLayout) findViewById(R.id.sending_file_frame);
        if (sendingFileFrame != null && sendingFileFrame.getVisibility() == View.VISIBLE) {
            sendingFileFrame.setVisibility(View.GONE);
        }

        ImageView ivEnterSendHistoryRecord = (ImageView) findViewById(R.id.iv_enter_send_history_record);
        if (ivEnterSendHistoryRecord != null
                && ivEnterSendHistoryRecord.getVisibility() == View.VISIBLE) {
            ivEnterSendHistoryRecord.setVisibility(View.GONE);
        }

        RelativeLayout deviceListLayout = (RelativeLayout) findViewById(R.id.device_list);
        if (deviceListLayout != null && deviceListLayout.getVisibility() == View.GONE) {
            deviceListLayout.setVisibility(View.VISIBLE);
        }
        // The name cannot be edited while sending is set up. The cancel-send and finish-send
        // handlers enable it again.
        modifyNickNameLayout.setEnabled(false);
        mSelectMap = (HashMap<Uri, SelectedContent>) getIntent().getSerializableExtra(
                "selected_file");
        fragmentTransaction2.commit();
        // Discovery starts here unless "I want to send" already started its timer: a share from
        // another app comes straight here, and send modes 2 and 3 start nothing before.
        if (intervalSencRunnable == null) {
            discoverDevice(sendConnectionMode);
        }
    }

    @Override
    public void setCurrentView(String deviceAddress, View mContentView) {
        // Forwards to the selected-items fragment found by the tag enterMainActivitySecond gives
        // it. That fragment must exist by the time a receiver is tapped.
        ContentListFragment fragment = (ContentListFragment) getFragmentManager().
                findFragmentByTag("selected_content_list");
        LogUtil.d(TAG, "deviceAddress: " + deviceAddress);
        fragment.setCurrentView(deviceAddress, mContentView);
    }

    @Override
    public void connectP2p(WiFiP2pService service) {
        // Saves the receiver name for enterMainActivityConnected and the reconnect path in
        // onResume. Each mode then connects in its own way.
        this.service = service;
        Editor editor = sharedPref.edit();
        editor.putString("receiver_nick_name", service.device.deviceName);
        editor.commit();

        if (sendConnectionMode == WifiHelper.SOFT_AP) {
            // Joins the receiver's hotspot using the last scan list and the shared
            // Global.PASSWORD, then stops scanning. disPlayWifiConResult continues once the join
            // is reported.
            mWifiHotManager.connectToHotpot(service.ssid, mWifiList,
                    Global.PASSWORD);
            removeIntervalSencDiscover();
        } else if (sendConnectionMode == WifiHelper.WIFI_DIRECT) {
            // Asks the P2P manager to connect, stops discovery and starts the timeout toast.
            // disPlayP2pConResult continues once the group forms.
            mWifiDirectManager.connectToP2p(service.device.deviceAddress);
            removeIntervalSencDiscover();
            handler.postDelayed(p2pConnectionTimeout, WifiHelper.P2P_CONNECTION_TIMEOUT);
        } else if (sendConnectionMode == WifiHelper.SAME_LAN) {
            // In SAME_LAN mode the device address of the found service is used directly as the
            // socket host.
            initClient(service.device.deviceAddress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses work as follows. The first one closes the invite panel if it is open.
        // Otherwise two presses within 2000 ms quit.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 判断监听key事件
            if (mInviteInstallView.isShow()) {
                mInviteInstallView.dismiss();
            } else {
                // Example: a press at t shows the toast and sets exitTime to t. A second press at
                // t + 1500 quits. A second press at t + 2500 shows the toast again and restarts
                // the window.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.one_more_press),
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    // Wi-Fi is turned off only when the "isWifiOnByApp" flag is set, and the flag
                    // is then cleared.
                    boolean isWifiOnByApp = sharedPref.getBoolean("isWifiOnByApp", false);
                    if (isWifiOnByApp && mWifiManager.isWifiEnabled()) {
                        mWifiManager.setWifiEnabled(false);
                        Editor editor = sharedPref.edit();
                        editor.putBoolean("isWifiOnByApp", false);
                        editor.commit();
                    }
                    boolean isBTOnByApp = sharedPref.getBoolean("isBTOnByApp", false);
                    // mBluetoothAdapter is set only by the Bluetooth invite click, so without that
                    // click this condition is false.
                    if (isBTOnByApp && mBluetoothAdapter != null && mBluetoothAdapter.enable()) {
                        mBluetoothAdapter.disable();
                    }
                    // Any hotspot this app opened is closed with the saved configuration before
                    // finish() and System.exit(0) end the process.
                    if (sendConnectionMode == WifiHelper.SOFT_AP) {
                        mWifiHotManager.closeAWifiHot(mWifiConfiguration);
                    }
                    if (receiveConnectionMode == WifiHelper.SOFT_AP) {
                        mWifiHotManager.closeAWifiHot(mWifiConfiguration);
                    }
                    finish();
                    System.exit(0);
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in onCreate, and this is their only unregister. The Wi-Fi
        // Direct manager's receivers go too, since a recreated screen gets a new manager.
        unregisterReceiver(destroyMainActivityBroadcast);
        unregisterReceiver(updateReceiverUIBroadcast);
        mWifiDirectManager.unRegisterWifiP2pScanResultBroadCast();
        mWifiDirectManager.unRegisterWifiP2pConnectBroadCast();
        IS_CONITNUE_SEND = false;
        CONNECTION_STATE_LAST = "Disconnected";
        MainActivity.CONNECTION_STATE_NOW = "Disconnected";
        LogUtil.d(MainActivity.TAG, "broadcastReceiver is unregistered");
        LogUtil.d(MainActivity.TAG, "main activity destroy");

        // SOFT_AP sending: stops discovery and closes the hotspot. It forgets the receiver's
        // network if its id was recorded, otherwise it disconnects. Any server or client left
        // running is closed.
        if (sendConnectionMode == WifiHelper.SOFT_AP) {
            removeIntervalSencDiscover();
            mWifiHotManager.closeAWifiHot(mWifiConfiguration);
            if (networkId >= 0) {
                mWifiManager.forget(networkId, null);
            } else {
                mWifiManager.disconnect();//current退出wifi连接
            }
            if (server != null) {
                server.clearServer();
                server.stopListner();
                server = null;
                mWifiHotManager.disableWifiHot();
            }
            if (client != null) {
                client.clearClient();
                client.stopAcceptMessage();
                client = null;
            }
        }
        // SOFT_AP receiving repeats the same server and client teardown. The null checks and the
        // resets to null make running both blocks harmless.
        if (receiveConnectionMode == WifiHelper.SOFT_AP) {
            removeIntervalSencDiscover();
            mWifiHotManager.closeAWifiHot(mWifiConfiguration);
            if (server != null) {
                server.clearServer();
                server.stopListner();
                server = null;
                mWifiHotManager.disableWifiHot();
            }
            if (client != null) {
                client.clearClient();
                client.stopAcceptMessage();
                client = null;
            }
        }
    }

    /**
     * Public hook for recovering after a socket error on the P2P link. It cancels the pending
     * connection and stops peer discovery, and only logs whether the stop succeeded.
     */
    public void recoveryP2pStateInSocketException() {
        mWifiDirectManager.cancelConnection();
        if (mWifiP2pManager != null) {
            mWifiP2pManager.stopPeerDiscovery(mChannel, new ActionListener() {
                @Override
                public void onFailure(int reasonCode) {
                    LogUtil.d(TAG, "Stop peer discovery failed. Reason: " + reasonCode);
                }

                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "Stop peer discovery success");
                }
            });
        }
    }

    /**
     * A new API object is created and registered on each click before the share request is sent.
     */
    private class InviteFriendWeixinClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            wxApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wechatShare(0);
        }
    }

    // 微信分享
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "这里填写链接url";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "这里填写标题";
        msg.description = getString(R.string.coolcloud_share_content);
        Req req = new Req();
        // The current time in milliseconds gives each request a distinct transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 picks the chat scene and any other value the timeline scene. The click
        // listener always passes 0.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void sendMessageToUI(int cmd, Object obj, int arg1, int arg2) {
        // Messages go to the handler of the live ServiceListFragment through its static reference.
        // When no such fragment exists, the message is dropped.
        if (ServiceListFragment.pThis != null) {
            Message msg = ServiceListFragment.pThis.mHandler.obtainMessage(cmd);
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }

    // 发现wifi热点回调函数
    @Override
    public void disPlayWifiScanResult(List<ScanResult> wifiList) {
        // Stops listening for scan results, so each scan request yields one callback. The BSSID
        // list is rebuilt from scratch for the lost-receiver check below.
        this.mWifiList = wifiList;
        mWifiHotManager.unRegisterWifiScanBroadCast();
        mScanResultAddresList.clear();
        for (ScanResult sc : mWifiList) {
            mScanResultAddresList.add(sc.BSSID);
            // Only SSIDs that Utils.isCoolShareHotpot accepts become receivers. Every BSSID is
            // still recorded above.
            if (!Utils.isCoolShareHotpot(sc.SSID)) {
                continue;
            }
            WiFiP2pService service = new WiFiP2pService();
            WifiP2pDevice device = new WifiP2pDevice();
            // The name is the Base64 text after the first '-', as built by decodeSsid. Example: a
            // 3-character postfix gives 18 bits, and 18 % 8 is 2, so one "=" is added. A
            // 2-character postfix gives 12 % 8 = 4, so "==" is added. A length giving 6 matches no
            // branch and deviceName is not set.
            String ssidPostfix = sc.SSID.substring(sc.SSID.indexOf('-') + 1);
            // 按长度补回SSID中被去掉的base64填充"="
            if (ssidPostfix.length() * 6 % 8 == 0) {
                device.deviceName = Utils.base642String(ssidPostfix);
            } else if (ssidPostfix.length() * 6 % 8 == 2) {
                device.deviceName = Utils.base642String(ssidPostfix + "=");
            } else if (ssidPostfix.length() * 6 % 8 == 4) {
                device.deviceName = Utils.base642String(ssidPostfix + "==");
            }
            device.deviceAddress = sc.BSSID;
            service.ssid = sc.SSID;
            service.device = device;
            // buddies always gets the latest name. A receiver is posted to the list only when its
            // address is new to sendedBuddies or its name has changed, so repeated scans do not
            // add duplicate rows.
            DiscoverDeviceService.buddies.put(device.deviceAddress, device.deviceName);
            if (DiscoverDeviceService.sendedBuddies.containsKey(device.deviceAddress)) {
                if (DiscoverDeviceService.sendedBuddies.get(device.deviceAddress).equals(
                        device.deviceName))
                    continue;
            }
            DiscoverDeviceService.sendedBuddies.put(device.deviceAddress, device.deviceName);
            sendMessageToUI(MSG_DEVICE_FOUND, service, 0, 0);
        }
        // An address reported earlier but missing from this scan is reported with MSG_DEVICE_LOST,
        // which carries a service holding only the address and clears every slot of the list.
        // sendedBuddies is cleared with it, so the next scan posts the receivers still present.
        if (DiscoverDeviceService.sendedBuddies.size() >0) {
            for (String deviceAddress : DiscoverDeviceService.sendedBuddies
                    .keySet()) {// 检测wifi热点丢失
                LogUtil.d("devlog", deviceAddress);
                if (!mScanResultAddresList.contains(deviceAddress)) {
                    DiscoverDeviceService.sendedBuddies.clear();
                    WiFiP2pService service = new WiFiP2pService();
                    WifiP2pDevice device = new WifiP2pDevice();
                    device.deviceAddress = deviceAddress;
                    service.device = device;
                    sendMessageToUI(MSG_DEVICE_LOST, service, 0, 0);
                    LogUtil.d("devlog8888", service.device.deviceAddress);
                }
            }
        } 
    }

    @Override
    public boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo,
            NetworkInfo networkInfo) {
        mWifiInfo = wifiInfo;
        // networkId is recorded only for the hotspot picked in connectP2p, a network this app
        // added. The later forget calls therefore never touch a network the user saved, and
        // otherwise disconnect is used.
        if (mWifiInfo != null && mWifiInfo.getNetworkId() >= 0) {
            mNetworkInfo = networkInfo;
            // While receiving in mode 3, joining any network starts the multicast announcer with
            // this device's name and IP, then the socket server, in place of those of an earlier
            // connection. The handlers are created first for the reason given in initServer. A
            // send that joins a hotspot takes the other branch whatever the receive mode.
            if (receiveConnectionMode == WifiHelper.SAME_LAN && cancelReceiveLayout.getVisibility() == View.VISIBLE) { // MulticastSocket
                if (multicastSocketServer != null) {
                    multicastSocketServer.interrupt();
                }
                if (server != null) {
                    server.stopListner();
                }
                multicastSocketServer = new Thread(
                        new MulticastSocketServer(deviceName, mWifiInfo.getIpAddress()));
                multicastSocketServer.start();
                tvCurrentNetwork.setVisibility(View.VISIBLE);
                tvCurrentNetwork.setText(getString(R.string.current_network, mWifiInfo.getSSID()));
                initClientHandler();
                initServerHandler();
                initServer();
            } else {
                // The join came from sending, so the hotspot manager's connect state is cleared.
                // The comparison below accepts only the hotspot chosen in connectP2p.
                mWifiHotManager.setConnectStatu(false);
                // getSSID returns the name in double quotes when it is UTF-8. For example
                // "\"abc-def\"" becomes abc-def, which can then match the raw scan SSID saved in
                // service.ssid.
                String currentConnectedSsid = wifiInfo.getSSID().replace("\"", "");
                LogUtil.d("devlog", currentConnectedSsid);
                if (service != null && currentConnectedSsid.equals(service.ssid)) {
                    networkId = mWifiInfo.getNetworkId();// 如果没成功连，不需要forget；
                    // Unregistering stops further state and connect broadcasts, so later network
                    // changes do not start a second client.
                    mWifiHotManager.unRegisterWifiStateBroadCast();
                    mWifiHotManager.unRegisterWifiConnectBroadCast();
                    // 连接成功后启动客户端
                    initClient(WifiHelper.SOFTAP_IP_SERVER);
                }
            }
        }
        // The return value is always false.
        return false;
    }

    @Override
    public void operationByType(OpretionsType type, String SSID) {
        // Routes the manager's queued request. CONNECT joins the named hotspot using the stored
        // scan list, and SCAN starts another hotspot scan.
        if (type == OpretionsType.CONNECT) {
            mWifiHotManager.connectToHotpot(SSID, mWifiList, Global.PASSWORD);
        } else if (type == OpretionsType.SCAN) {
            mWifiHotManager.scanWifiHot();
        }
    }

    public SocketClient getClient() {
        return client;
    }

    private void initServer() {
        // Messages are obtained from clientHandler but sent with serverHandler.sendMessage, which
        // makes serverHandler their target. what 1 marks a normal message and 0 an error, and only
        // what 1 is acted on.
        server = SocketServer.newInstance(WifiHelper.SOFTAP_SERVER_PORT, new ServerMsgListener() {
            Message msg = null;

            @Override
            public void handlerHotMsg(String hotMsg) {
                msg = clientHandler.obtainMessage();
                msg.obj = hotMsg;
                msg.what = 1;
                serverHandler.sendMessage(msg);
            }

            @Override
            public void handlerErorMsg(String errorMsg) {
                msg = clientHandler.obtainMessage();
                msg.obj = errorMsg;
                msg.what = 0;
                serverHandler.sendMessage(msg);
            }
        });
        // Makes sure the receive-list fragment exists under the tag the Wi-Fi Direct path also
        // uses. Its progress handlers are passed to the server, so progress shows in that list.
        FragmentManager fragmentManager2 = getFragmentManager();
        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
        ReceiveContentListFragment rclf = (ReceiveContentListFragment) getFragmentManager()
                .findFragmentByTag("sended_content_list");
        LogUtil.d(TAG, "rclf == null" + (rclf == null));
        if (rclf == null) {
            rclf = new ReceiveContentListFragment();
            fragmentTransaction2.add(R.id.up_half_part, rclf, "sended_content_list");
        }
        fragmentTransaction2.commit();
        Handler handler = rclf.getHandler();
        Handler globalProgressHandler = rclf.getGlobalProgressHandler();
        server.beginListen(this, handler, globalProgressHandler);
    }

    private void initClient(String ipAddress) {
        // Incoming client messages become what MSG_FINISH_RECEIVE, and clientHandler handles them
        // by leaving the joined hotspot.
        client = SocketClient.newInstance(ipAddress, WifiHelper.SOFTAP_SERVER_PORT, new ClientMsgListener() {
            @Override
            public void handlerHotMsg(String hotMsg) {
                Message msg = clientHandler.obtainMessage();
                msg.obj = hotMsg;
                msg.what = WifiHelper.MSG_FINISH_RECEIVE;
                clientHandler.sendMessage(msg);
            }

            @Override
            public void handlerErorMsg(String errorMsg) {
            }
        });
        // If no selected-items fragment is tagged, a new one that is not attached still supplies
        // the handlers passed to connectServer.
        ContentListFragment fragment = (ContentListFragment) getFragmentManager()
                .findFragmentByTag("selected_content_list");
        if (fragment == null) {
            fragment = new ContentListFragment();
        }
        Handler handler = fragment.getHandler();
        Handler globalProgressHandler = fragment.getGlobalProgressHandler();
        client.connectServer(this, handler, globalProgressHandler);
    }

    private void initServerHandler() {
        // Reacts only to Global.INT_SERVER_SUCCESS with what 1. It then hides the menu and history
        // buttons while receiving goes on.
        serverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (Global.INT_SERVER_SUCCESS.equals(msg.obj)) {
                        btSlideLayout.setVisibility(View.GONE);
                        historyRecordLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    private void initClientHandler() {
        // Each call replaces the handler, so listeners created earlier keep sending to the old
        // instance.
        clientHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // MSG_FINISH_RECEIVE is the code initClient's listener uses. The device leaves the
                // joined network, forgetting it when its id was recorded.
                if (msg.what == WifiHelper.MSG_FINISH_RECEIVE) {
                    if (networkId >= 0) {
                        mWifiManager.forget(networkId, null);
                    } else {
                        mWifiManager.disconnect();
                    }
                    
                }
            }
        };
    }

    private String decodeSsid() {
        // For a colon-separated address such as 00:11:22:33:44:5a, substring(13) gives "4:5a" and
        // removing colons gives "45a". These three hex digits go to Utils.hex2Decimal with 16, and
        // the result modulo the size of headImageColor picks an entry.
        String last3MacAddress = Utils.getLocalMacAddress(this).substring(13).replace(":", "");
        String ssidPrefix = Utils.string2Base64(WifiHelper.headImageColor.get(Utils.hex2Decimal(
                last3MacAddress, 16) % WifiHelper.headImageColor.size()));
        // The device name becomes the part after '-'. disPlayWifiScanResult takes the SSID apart
        // at that '-' and restores the padding removed below.
        String ssidPostfix = Utils.string2Base64(deviceName);
        // 去掉base64位数不能整除产生的"="
        return (ssidPrefix + "-" + ssidPostfix).replace("=", "");
    }

    @Override
    public void checkConnectionBroken(boolean isConnected) {
        // The flag is only stored. For SAME_LAN, a lost network shows the "no network" label
        // again.
        this.isConnected = isConnected;
        if (receiveConnectionMode == WifiHelper.SAME_LAN && !isConnected) {
            tvCurrentNetwork.setVisibility(View.VISIBLE);
            tvCurrentNetwork.setText(getString(R.string.current_network, getString(R.string.no_network)));
        }

    }

    @Override
    public boolean disPlayP2pConResult(boolean result, WifiInfo wifiInfo,
 NetworkInfo networkInfo) {

        this.mWifiInfo = wifiInfo;
        this.mNetworkInfo = networkInfo;
        // Unregistering after the first result means one connect broadcast is handled per
        // registration.
        mWifiDirectManager.unRegisterWifiP2pConnectBroadCast();
        LogUtil.d(MainActivity.TAG, "connected time:" + System.currentTimeMillis());
        LogUtil.d(MainActivity.TAG, "fromWhichActivity = " + fromWhichActivity);
        LogUtil.d(MainActivity.TAG, "disconnectConnection = " + String.valueOf(disconnectConnection));
        
        // Coming from the picker means this device is the sender. The timeout toast is cancelled
        // and the selected-items fragment receives the connection info. Coming from
        // CoolShareActivity means it is the receiver, so the receive-list fragment gets the info
        // and the menu buttons are hidden.
        if (fromWhichActivity != null && fromWhichActivity.equals("FileExplorerTabActivity")
                && !disconnectConnection) {
            handler.removeCallbacks(p2pConnectionTimeout);
            ContentListFragment fragment = (ContentListFragment) getFragmentManager()
                    .findFragmentByTag("selected_content_list");
            mWifiP2pManager.requestConnectionInfo(mChannel, fragment);
            // Setting this to null makes a repeated callback do nothing until onResume reads a new
            // intent.
            fromWhichActivity = null;
        } else if (fromWhichActivity != null && fromWhichActivity.equals("CoolShareActivity")
                && !disconnectConnection) {
            historyRecordLayout.setVisibility(View.GONE);
            btSlideLayout.setVisibility(View.GONE);
            ReceiveContentListFragment fragment = (ReceiveContentListFragment) getFragmentManager()
                    .findFragmentByTag("sended_content_list");
            mWifiP2pManager.requestConnectionInfo(mChannel, fragment);
            fromWhichActivity = null;
        }
        return false;
    }

    /**
     * Runs only when a timer exists. Both receiver maps are cleared, so the next discovery reports
     * every receiver again as new.
     */
    private void removeIntervalSencDiscover() {
        if (intervalSencRunnable != null) {
            handler.removeCallbacks(intervalSencRunnable);
            intervalSencRunnable = null;
            if (!DiscoverDeviceService.buddies.isEmpty()) {
                DiscoverDeviceService.buddies.clear();
            }
            if (!DiscoverDeviceService.sendedBuddies.isEmpty()) {
                DiscoverDeviceService.sendedBuddies.clear();
            }
        }
    }
}
