/*
 * Runs a Wi-Fi Direct sharing screen that turns Wi-Fi on if needed, advertises itself as a DNS-SD
 * service carrying its stored display name, and discovers peers and services, posting each
 * matching service to the service list fragment's handler. onCreate chooses sender or receiver
 * fragments from the launching intent extra and a stored isContinueSend flag. In the continue-send
 * case it restores the last receiver from shared preferences and resumes sending on a background
 * thread. A connection-change broadcast hands connection info to the matching fragment once per
 * launch. The static buddies and mSelectMap maps hold state shared beyond a single instance.
 */
package com.zenlalio.coolshare.cloneit;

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
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.DnsSdServiceResponseListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdTxtRecordListener;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.bottombar.SlidingMenu;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.settings.UserInfo;
import com.zenlalio.coolshare.slide.SampleListFragment;
import com.zenlalio.coolshare.slide.SlidingActivity;
import com.zenlalio.coolshare.wifitransfer.ContinueSendingFileThread;
import com.zenlalio.coolshare.wifitransfer.ServiceListFragment;
import com.zenlalio.coolshare.wifitransfer.ServiceListFragment.DeviceClickListener;
import com.zenlalio.coolshare.wifitransfer.Utils;
import com.zenlalio.coolshare.wifitransfer.WiFiP2pService;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

import java.util.HashMap;
import java.util.Map;

// The main activity of cloneit
public class CloneitActivity extends SlidingActivity implements
		DeviceClickListener {
	private static final String TAG = "CloneitActivity";
	public static final String WIFI_P2P_SEARCHING = "wifiP2pSearching";
	/**
	 * Intent extra naming the launcher; only "iNewPhone" and "CloneitActivity" lead the connection
	 * receiver to hand connection info to a fragment.
	 */
	public static final String FROM_WHICH_ACTIVITY = "from_which_activity";
	public static final String CONTINUE_SEND = "continue_send";
	/**
	 * Intent extra, default false; while true, the connection receiver skips the fragment handoff.
	 * A restart after a lost link sets it to true.
	 */
	public static final String DISCONNECT_CONNECTION = "disconnec_connettion";
	public static final String IMAGE_HEADER = "imageHeader";
	public static final String SCANNABLE = "scannable";

	private WifiManager mWifiManager;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean disconnectConnection = false;

	/**
	 * Time in ms of the last back press that showed the exit toast; starts at 0, so the first
	 * press always shows the toast.
	 */
	private long exitTime = 0; // 初始化时间

	protected ListFragment mFrag;

	private LinearLayout iNewPhoneLayout;

	/**
	 * Created while the activity is constructed on the main thread, so delayed runnables posted
	 * here run on the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds whichever delayed task was posted last; the click handler and onResume both overwrite
	 * it.
	 */
	private Runnable runnable;

	private WifiP2pManager mWifiP2pManager;

	/**
	 * Message code posted to the service list fragment's handler, with a WiFiP2pService as the
	 * message obj.
	 */
	public static final int MSG_DEVICE_FOUND = 100031;

	/**
	 * Static map from peer device address to display name, filled from TXT records and from the
	 * stored receiver nickname, so it outlives a single activity instance.
	 */
	public static HashMap<String, String> buddies = new HashMap<String, String>();
	/**
	 * Content chosen for sending, keyed by Uri; replaced from the "selected_file" extra, which
	 * leaves it null if the extra is absent.
	 */
	public static HashMap<Uri, SelectedContent> mSelectMap = new HashMap<Uri, SelectedContent>();

	private String fromWhichActivity;
	/**
	 * Last network info from a connection-change broadcast; disconnect() does nothing until one
	 * has arrived.
	 */
	private NetworkInfo networkInfo;

	private SharedPreferences sharedPref;

	private WifiP2pDeviceList mPeers = new WifiP2pDeviceList();
	private WifiP2pDnsSdServiceRequest mServiceRequest = null;
	private WifiP2pDnsSdServiceInfo serviceInfo = null;
	private final IntentFilter mIntentFilter = new IntentFilter();
	private WifiP2pManager.Channel mChannel;

	private WifiP2pDevice mThisDevice = null;
	
	/**
	 * True only when this activity switched Wi-Fi on in onCreate.
	 */
	private boolean bWifiJustStarted = false;
	private boolean bCancelTransfer = false;
	
	/**
	 * With mThisDeviceStatus, detects a lost link: a CONNECTED report sets this to CONNECTED and
	 * the other to INVITED as a marker, and any later non-connected report while both hold
	 * restarts the activity.
	 */
	private int mThisDeviceLastStatus = -1;
    private int mThisDeviceStatus = -1;

	/**
	 * Resolves an id resource by its name in this app's package; getIdentifier returns 0 when no
	 * such id exists.
	 */
	public static int getMyId(Context context, String id) {
		return context.getResources().getIdentifier(id, "id",
				context.getPackageName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloneit_main);
		
		// isFirstIn and isWifiOnByApp go through one editor and are written together by the commit
		// below.
		SharedPreferences preferences_share_vlaue = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
		Editor editor = preferences_share_vlaue.edit();
		editor.putBoolean("isFirstIn", false);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			bWifiJustStarted = false;
		} else {
			// Records that the app turned Wi-Fi on, so the double-back exit can switch it off
			// again.
			mWifiManager.setWifiEnabled(true);
			editor.putBoolean("isWifiOnByApp", true);
			bWifiJustStarted = true;
		}
		editor.commit();
		
		TextView textView = (TextView) findViewById(R.id.device_model);
		
		sharedPref = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
	    // Build.MODEL is stored only when no deviceMode exists yet, so a name already stored is
	    // never overwritten here.
	    if (!sharedPref.contains("deviceMode")) {
			SharedPreferences.Editor mEditor = sharedPref.edit();
			mEditor.putString("deviceMode", android.os.Build.MODEL);
			mEditor.commit();
		}
	    textView.setText(sharedPref.getString("deviceMode", ""));
	    
	    int nDisplayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
	    // Top margin for the send button as a fraction of display height; for a 1000 px display
	    // the int cast gives 629, from which the pixel value of 50 dp is subtracted at the next
	    // step.
	    int iButtonMargin = (int) (nDisplayHeight * 0.6296296296296295);
	    
	    FrameLayout shareToNewPhotoLayout = (FrameLayout) findViewById(R.id.user_info_send_button);
	    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    buttonLayoutParams.setMargins(0, iButtonMargin - Utils.dip2px(this, 50.0f), 0, 0);
	    shareToNewPhotoLayout.setLayoutParams(buttonLayoutParams);
	    iNewPhoneLayout = (LinearLayout) findViewById(R.id.i_new_phone);

		// P2P system actions handled by mReceiver, which onResume registers with this filter.
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

		mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// Every later P2P call goes through this channel; the null listener means no callback when
		// the channel is lost.
		mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
		fromWhichActivity = getIntent().getStringExtra(FROM_WHICH_ACTIVITY);
		disconnectConnection = getIntent().getBooleanExtra(DISCONNECT_CONNECTION, false);
		
		/*
		 * 当发送端的app意外退出，通过布尔值isContinueSend来判断是否是继续发送内容，如果还有未发送完的内容，就继续发送 
		 */
		sharedPref = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
		// When no pending send is recorded, the launcher extra decides the layout; mReceiver
		// clears this flag whenever P2P reports a disconnect.
		boolean isContinueSend = sharedPref.getBoolean("isContinueSend", false);
		if (!isContinueSend) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Sender layout: scan list and sender fragment are added, summary and fixed wave
			// hidden, scanning frame shown.
			if ("iNewPhone".equals(fromWhichActivity)) {
				ServiceListFragment slf = new ServiceListFragment();
				ft.add(R.id.scan_wave_part, slf, "scanned_service_list");
				SenderFragment senderFragment = new SenderFragment();
				ft.add(R.id.up_half_part, senderFragment, "selected_content_list");
				FrameLayout appSummaryLayout = (FrameLayout) findViewById(R.id.app_summary_frame);
				appSummaryLayout.setVisibility(View.GONE);
				FrameLayout fixedWaveLayout = (FrameLayout) findViewById(R.id.fixed_wave_frame);
				fixedWaveLayout.setVisibility(View.GONE);
				FrameLayout scanningLayout = (FrameLayout) findViewById(R.id.scanning_frame);
				scanningLayout.setVisibility(View.VISIBLE);
				iNewPhoneLayout.setVisibility(View.GONE);
				mSelectMap = (HashMap<Uri, SelectedContent>) getIntent().getSerializableExtra("selected_file");
			} else {
				// Every other launcher gets the receiver-side fragment, under the tag that the
				// UI-update receiver and the connection receiver look up.
				ClonableContentFragment clonableFragment = new ClonableContentFragment();
				ft.add(R.id.up_half_part, clonableFragment, "sended_content_list");
			}
			ft.commit();
		} else {
			// Clearing the old static map empties it for any other holder of that same map before
			// the reference is replaced.
			if (mSelectMap != null) {
				mSelectMap.clear();
			}
			
			mSelectMap = (HashMap<Uri, SelectedContent>) getIntent().getSerializableExtra("selected_file");

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ServiceListFragment slf = new ServiceListFragment();
			// replace rather than add, so fragments already present in these containers are
			// swapped out.
			fragmentTransaction.replace(R.id.scan_wave_part, slf, "scanned_service_list");
			SenderFragment newSenderFragment = new SenderFragment();
			fragmentTransaction.replace(R.id.up_half_part, newSenderFragment, "selected_content_list");
			fragmentTransaction.commit();
			
			String receiverAddress = sharedPref.getString("local_mac_address", null);
			// The new fragment is used directly because commit only schedules the transaction, so
			// a lookup by tag would not find it yet.
			newSenderFragment.setCurrentView(receiverAddress, null);
			if (receiverAddress != null) {
				// Restores the receiver's nickname so discovered services for that address show
				// it.
				buddies.put(receiverAddress, sharedPref.getString("receiver_nick_name", null));
			}
			String receiverAddressHere = sharedPref.getString("RECEIVER_ADDRESS", null);
			LogUtil.d(TAG, "Receiver address: " + receiverAddressHere);
			// Sending resumes only when a receiver address was stored under RECEIVER_ADDRESS; the
			// thread reports through the sender fragment's two handlers.
			if (receiverAddressHere != null) {
				if (newSenderFragment != null) {
					new Thread(new ContinueSendingFileThread(this, newSenderFragment.getHandler(), receiverAddressHere, newSenderFragment.getGlobalProgressHandler())).start();
				}
			}
		}
		
		iNewPhoneLayout.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				// Two seconds after the click, this instance withdraws its advertised service and
				// service request, while a new instance opens in sender mode.
				runnable = new Runnable() {
					@Override
					public void run() {
						removeLocalService();
						removeServiceRequest();
					}
				};  
				handler.postDelayed(runnable, 2000);
				Intent intent = new Intent(CloneitActivity.this, CloneitActivity.class);
				intent.putExtra(CloneitActivity.FROM_WHICH_ACTIVITY, "iNewPhone");
				CloneitActivity.this.startActivity(intent);
			}
		});
		
		setBehindContentView(R.layout.menu_frame);

		// The menu fragment is created only on a fresh start; after recreation the framework
		// restores it, so it is looked up by container id.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getFragmentManager().beginTransaction();
			mFrag = new SampleListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getFragmentManager().findFragmentById(R.id.menu_frame);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setSlidingActionBarEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi already on, discovery starts at once; otherwise it waits 2000 ms, since Wi-Fi
		// may still be starting after onCreate enabled it.
		if (mWifiManager.isWifiEnabled()) {
			discoverPeers();
			discoverService();
		} else {
			runnable = new Runnable() {
				@Override
				public void run() {
					discoverPeers();
					discoverService();
				}
			};
			handler.postDelayed(runnable, 2000);
		}
		
		
		
		// The stored name is read again so a changed value shows when the screen returns.
		TextView textView = (TextView) findViewById(R.id.device_model);
		sharedPref = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
		textView.setText(sharedPref.getString("deviceMode", ""));

		IntentFilter mainActivityFilter = new IntentFilter();
		mainActivityFilter.addAction("net.coolpadcode.index.FINISH_MAIN_ACTIVITY");
		// The finish and UI-update actions are app-internal, so they go through
		// registerAppReceiver; mReceiver listens for system P2P broadcasts.
		registerAppReceiver(destroyMainActivityBroadcast, mainActivityFilter);

		registerReceiver(mReceiver, mIntentFilter);
		IntentFilter updateReceiverUIFilter = new IntentFilter();
		updateReceiverUIFilter.addAction("net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW");
		registerAppReceiver(mUpdateReceiverUIBroadcast, updateReceiverUIFilter);
		LogUtil.d(TAG, "broadcastReceiver is registered");
	}

	@Override
	public void setCurrentView(String deviceAddress, View mContentView) {
		// Callback from the service list; it needs the sender fragment to exist, which holds only
		// in sender or continue-send mode.
		SenderFragment fragment = (SenderFragment) getFragmentManager().findFragmentByTag("selected_content_list");
		fragment.setCurrentView(deviceAddress, mContentView);
		
	}
	/**
	 * Advertises this device and starts service discovery: a TXT record with listen port,
	 * availability and stored name is registered, response listeners are set, a request is added,
	 * then discovery begins. onResume calls it on every resume.
	 */
	private void discoverService() {
		Map<String, String> record = new HashMap<String, String>();

		record.put("listenport", String.valueOf(WifiHelper.DISCOVER_SERVICE_PORT));
		record.put("available", "visible");
		SharedPreferences shareValue = getSharedPreferences("share_vlaue",
				Context.MODE_PRIVATE);
		record.put("deviceName",	shareValue.getString("deviceMode", ""));

		serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
				"_wificloneit", "_presence._tcp", record);
		
		removeLocalService();
		mWifiP2pManager.addLocalService(mChannel, serviceInfo,
				new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						LogUtil.d(TAG, "add local service success");
					}

					@Override
					public void onFailure(int error) {
						LogUtil.d(TAG, "add local service failed");
					}
				});

		// Only the first name seen for an address is kept; later TXT records for it are ignored.
		DnsSdTxtRecordListener txtListener = new DnsSdTxtRecordListener() {

			@Override
			public void onDnsSdTxtRecordAvailable(String fullDomain,
					Map<String, String> record, WifiP2pDevice device) {
				LogUtil.d(TAG, "deviceAddress" + device.deviceAddress);
				if (!buddies.containsKey(device.deviceAddress)) {
					buddies.put(device.deviceAddress, record.get("deviceName"));
					LogUtil.d(TAG, "deviceName" + record.get("deviceName"));
				}
			}
		};

		// A service name is swapped in only if a TXT record or the stored nickname put that
		// address into buddies first; otherwise the device keeps its own name.
		DnsSdServiceResponseListener servListener = new DnsSdServiceResponseListener() {
			@Override
			public void onDnsSdServiceAvailable(String instanceName,
					String registrationType, WifiP2pDevice srcDevice) {
				LogUtil.d(TAG, "instanceName:" + instanceName);
				// Services with any other instance name are dropped, so only peers running this
				// app reach the list.
				if (instanceName.equalsIgnoreCase("_wificloneit")) {
					if (buddies.containsKey(srcDevice.deviceAddress)) {
						srcDevice.deviceName = buddies.get(
								srcDevice.deviceAddress).toString();
					}
					WiFiP2pService service = new WiFiP2pService();
					service.device = srcDevice;
					service.instanceName = instanceName;
					service.serviceRegistrationType = registrationType;
					sendMessageToUI(MSG_DEVICE_FOUND, service, 0, 0);
					LogUtil.d(TAG, "onBonjourServiceAvailable " + instanceName);
				}
			}
		};

		mWifiP2pManager.setDnsSdResponseListeners(mChannel, servListener, txtListener);
		mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();
		removeServiceRequest();
		// discoverServices needs at least one added request, or it fails with NO_SERVICE_REQUESTS.
		mWifiP2pManager.addServiceRequest(mChannel, mServiceRequest,
				new WifiP2pManager.ActionListener() {
					@Override
					public void onSuccess() {
						LogUtil.d(TAG, "add service request success");
					}

					@Override
					public void onFailure(int code) {
						LogUtil.d(TAG, "add service request failed");
					}
				});
		mWifiP2pManager.discoverServices(mChannel,
				new WifiP2pManager.ActionListener() {
					@Override
					public void onSuccess() {
						LogUtil.d(TAG, "discover service initialed");
					}

					@Override
					public void onFailure(int code) {
						LogUtil.d(TAG, "failure code: " + code);
						// Failure codes are only logged; nothing retries discovery.
						if (code == WifiP2pManager.P2P_UNSUPPORTED) {
							LogUtil.d(TAG, "P2P isn't supported on this device.");
						} else if (code == WifiP2pManager.BUSY) {
							LogUtil.d(TAG, "The system is to busy to process the request.");
						} else if (code == WifiP2pManager.ERROR) {
							LogUtil.d(TAG, "The operation failed due to an internal error.");
						} else if (code == WifiP2pManager.NO_SERVICE_REQUESTS) {
							LogUtil.d(TAG, "No service requests are added.");
						} else {
							LogUtil.d(TAG, "other reason");
						}
					}
				});
	}

	@Override
	public void connectP2p(WiFiP2pService service) {
		// Connects with push-button WPS and group owner intent 1, on the 0 to 15 scale, which
		// leans toward the peer becoming group owner.
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = service.device.deviceAddress;
		
		final String receiverAddress = service.device.deviceAddress;
		
		config.wps.setup = WpsInfo.PBC;
		config.groupOwnerIntent = 1;

		LogUtil.d(TAG, "config.wps.setup: " + config.wps.setup);
		LogUtil.d(TAG, "deviceAddress: " + service.device.deviceAddress);
		LogUtil.d(TAG, "remove service request time:" + System.currentTimeMillis());
		LogUtil.d(TAG, "begin connect time:" + System.currentTimeMillis());
		
		mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {

				@Override
				public void onSuccess() {
					LogUtil.d(TAG, "connected success");
					disconnectConnection = false;
					SharedPreferences shareValue = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
					Editor editor = shareValue.edit();
					editor.putString("local_mac_address", receiverAddress);
					editor.putString("receiver_nick_name", buddies.get(receiverAddress));
			        editor.commit();
				}

				@Override
				public void onFailure(int errorCode) {
					LogUtil.d(TAG, "connected failure, and error code:" + errorCode);
				}
			});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Discovery stopped here restarts in onResume.
		mWifiP2pManager.stopPeerDiscovery(mChannel, null);

		// These two receivers were registered in onResume; each unregister pairs with that
		// registration.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mUpdateReceiverUIBroadcast);
		LogUtil.d(TAG, "broadcastReceiver is unregistered");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 ms shows the toast and sets exitTime; a second press at
			// 11500 ms (1500 ≤ 2000) exits, one at 12500 ms shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.one_more_press), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis(); // 更新exitTime
			} else {
				// 退出前恢复由本应用打开的wifi和蓝牙
				SharedPreferences mSharedPreferences = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
				boolean isWifiOnByApp = mSharedPreferences.getBoolean("isWifiOnByApp", false);
				// Wi-Fi is switched off only if this app switched it on, and the flag is cleared
				// so a later run starts clean.
				if (isWifiOnByApp) {
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
						//记录状态
						Editor editor = mSharedPreferences.edit();
						editor.putBoolean("isWifiOnByApp", false);
						editor.commit();
					}
				}

				boolean isBTOnByApp = mSharedPreferences.getBoolean("isBTOnByApp", false);
				if (isBTOnByApp) {
					if (mBluetoothAdapter != null && mBluetoothAdapter.enable()) {
						mBluetoothAdapter.disable(); // 关闭蓝牙
					}
				}

				this.finish();

				// After finishing, the whole process is ended.
				System.exit(0);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "main activity destroy");
	}

	/**
	 * Handles only connection and this-device changes; peers, discovery and state actions fall
	 * through to empty branches.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				if (mWifiP2pManager != null) {
					networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
					LogUtil.d(TAG, "NetworkInfo isConnected: " + networkInfo.isConnected());
					if (networkInfo.isConnectedOrConnecting()) {
						LogUtil.d(TAG, "ConnectedOrConnecting time:" + System.currentTimeMillis());
					}
					if (networkInfo.isConnected()) {// 如果wifi连接了，就执行connetInfoListener接口，
						LogUtil.d(TAG, "P2p Connection Changed Connected");
						LogUtil.d(TAG, "P2p Connection Changed  connected time:" + System.currentTimeMillis());
						LogUtil.d(TAG, "fromWhichActivity = " + fromWhichActivity);
						LogUtil.d(TAG, "disconnectConnection = " + disconnectConnection);

						// The launcher decides which fragment, as the ConnectionInfoListener, gets
						// the connection info; nulling fromWhichActivity makes this happen for the
						// first connected broadcast only.
						if ("iNewPhone".equals(fromWhichActivity) && !disconnectConnection) {
							SenderFragment fragment = (SenderFragment) getFragmentManager().findFragmentByTag("selected_content_list");
							mWifiP2pManager.requestConnectionInfo(mChannel, fragment);
							fromWhichActivity = null;
						} else if ("CloneitActivity".equals(fromWhichActivity) && !disconnectConnection) {
							ClonableContentFragment fragment = (ClonableContentFragment) getFragmentManager().findFragmentByTag("sended_content_list");
							mWifiP2pManager.requestConnectionInfo(mChannel, fragment);
							fromWhichActivity = null;
						}
					} else {
						// Any non-connected report clears the pending-send flag, so the next
						// onCreate does not resume sending.
						SharedPreferences mSharedPreferences = getSharedPreferences("share_vlaue", Context.MODE_PRIVATE);
						Editor editor = mSharedPreferences.edit();
						editor.putBoolean("isContinueSend", false);
						editor.commit();
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
					.equals(action)) {
				mThisDevice = (WifiP2pDevice) intent.getParcelableExtra(
						WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				LogUtil.d(TAG, "mThisDevice != null"
						+ (mThisDevice != null));
				if (mThisDevice != null) {
					LogUtil.d(TAG, "mThisDevice.status = "
							+ mThisDevice.status);
					// Example: CONNECTED sets last=CONNECTED and status=INVITED; a following
					// AVAILABLE report then takes the restart branch below.
					if (mThisDevice.status == WifiP2pDevice.CONNECTED) {
						mThisDeviceLastStatus = WifiP2pDevice.CONNECTED;
						mThisDeviceStatus = WifiP2pDevice.INVITED;
					} else if (mThisDeviceLastStatus == WifiP2pDevice.CONNECTED
							&& mThisDeviceStatus == WifiP2pDevice.INVITED) {
						// the connection was lost: restart this activity and close the old one
						Intent intent1 = new Intent(CloneitActivity.this,
								CloneitActivity.class);
						intent1.putExtra(FROM_WHICH_ACTIVITY,
								"CoolShareActivity");
						intent1.putExtra(DISCONNECT_CONNECTION, true);
						// The old instance withdraws its service and request before the new one
						// starts, then the finish broadcast closes it through
						// destroyMainActivityBroadcast.
						removeLocalService();
						removeServiceRequest();
						startActivity(intent1);
						sendBroadcast(new Intent(
								"net.coolpadcode.index.FINISH_MAIN_ACTIVITY"));
					}

					// Either status re-enables the fragment handoff in the connection branch.
					if (mThisDevice.status == WifiP2pDevice.INVITED
							|| mThisDevice.status == WifiP2pDevice.CONNECTED) {
						// three situations:1.a connecting request was send to
						// other peer and this peer agree to connect
						// 2.a connecting invite was sent from other peer, and
						// this peer agree to receive
						// 3.a connected is completed successfully.
						disconnectConnection = false;
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {

			} else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

			}
		}
	};

	/**
	 * Receiver side: expects USER_INFO and SENDER_RESOURCES_MAP extras and needs the clonable
	 * fragment, which only the non-sender layout adds.
	 */
	private BroadcastReceiver mUpdateReceiverUIBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("net.coolpadcode.wifidirect.RECEIVE_CONTENT_LIST_SHOW")) {

				UserInfo userInfo = (UserInfo) intent.getSerializableExtra("USER_INFO");
				LogUtil.i(TAG, userInfo.toString());

				@SuppressWarnings("unchecked")
				HashMap<Uri, SelectedContent> receivedContent = (HashMap<Uri, SelectedContent>) intent.getSerializableExtra("SENDER_RESOURCES_MAP");

				for (SelectedContent mSelectedContent : receivedContent.values()) {
					LogUtil.d(TAG, mSelectedContent.toString() + "\n");
				}

				ClonableContentFragment fragment = (ClonableContentFragment) getFragmentManager().findFragmentByTag("sended_content_list");
				fragment.updateReceiverUI(userInfo, receivedContent);

				return;
			} 
		}
	};

	/**
	 * Results are only logged; the peers-changed broadcast is ignored, so discovered peers reach
	 * the UI only through service discovery.
	 */
	private void discoverPeers() {
		if (mWifiP2pManager != null) {
			mWifiP2pManager.discoverPeers(mChannel,
					new WifiP2pManager.ActionListener() {

						@Override
						public void onSuccess() {
							LogUtil.d(TAG, "discover success");
						}

						@Override
						public void onFailure(int reason) {
							LogUtil.d(TAG, "discover fail " + reason);
						}
					});
		}
	}

	private void removeLocalService() {
		if (mWifiP2pManager != null) {
			mWifiP2pManager.removeLocalService(mChannel, serviceInfo,
					new WifiP2pManager.ActionListener() {

						@Override
						public void onSuccess() {
							LogUtil.d(TAG, "service removed");
						}

						@Override
						public void onFailure(int reason) {
							LogUtil.d(TAG, "service removed failed");
						}
					});
		}
	}

	/**
	 * Nothing is removed before discoverService has created a request.
	 */
	private void removeServiceRequest() {
		if (mServiceRequest != null) {
			mWifiP2pManager.removeServiceRequest(mChannel, mServiceRequest,
					new WifiP2pManager.ActionListener() {

						@Override
						public void onSuccess() {
							LogUtil.d(TAG, "remove service request success");
						}

						@Override
						public void onFailure(int reason) {
							LogUtil.d(TAG, "remove service request failure");
						}
					});
		}
	}

	/**
	 * Removes the group only when the last known state is connected, then restarts peer discovery
	 * in both cases.
	 */
	public void disconnect() {
		if (mWifiP2pManager != null) {
			LogUtil.d(TAG, "networkInfo != null" + (networkInfo != null));
			if (networkInfo != null) {
				LogUtil.d(TAG, "networkInfo isConnected"
						+ networkInfo.isConnected());
				if (networkInfo.isConnected()) {
					mWifiP2pManager.removeGroup(mChannel,
							new WifiP2pManager.ActionListener() {

								@Override
								public void onFailure(int reasonCode) {
									LogUtil.d(TAG, "Disconnect failed. Reason :" + reasonCode);
								}

								@Override
								public void onSuccess() {
									LogUtil.d(TAG, "Disconnect success");
								}
							});
					discoverPeers();
				} else {
					discoverPeers();
				}
			}
		}

	}
	
	/**
	 * Finishes this instance on the app-internal finish action, which the lost-link restart sends.
	 */
	private BroadcastReceiver destroyMainActivityBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CloneitActivity.this.finish();
		}
	};
	
	// Registers a receiver for broadcasts sent within this application
	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the not-exported flag keeps other apps from delivering these actions; older
		// versions register without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return registerReceiver(receiver, filter);
	}
	
	// Hands a message to the service list fragment's handler, if that fragment exists
	private void sendMessageToUI(int cmd, Object obj, int arg1, int arg2) {
		// pThis is static; when no service list fragment has set it, the message is dropped.
		if (ServiceListFragment.pThis != null) {
			Message msg = ServiceListFragment.pThis.mHandler.obtainMessage(cmd);
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.sendToTarget();
		}
	}
	
}
