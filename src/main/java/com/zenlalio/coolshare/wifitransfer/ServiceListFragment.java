/*
 * Shows nearby Wi-Fi Direct peers in up to ten fixed on-screen slots around a pulsing scan
 * animation, and hands a tapped peer to the host activity to connect. Peer lists arrive in
 * onPeersAvailable, which records each peer in the shared maps of DiscoverDeviceService and posts
 * MSG_DEVICE_FOUND once per address to mHandler. The handler fills the next slot chosen by the
 * static DEVICESCOUNT and binds a click on it to connectDevice. The scan animation starts circle
 * one at once; five worker threads post codes that start the other circles at 750 ms steps.
 * onCreateView must bind the slot views, and onResume must load the circles, before the handler
 * touches them.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.contentexplorer.ServiceView;
import com.zenlalio.coolshare.utils.CustomProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment that shows discovered Wi-Fi P2P peers around a scanning
 * animation and starts a connection to the peer that is tapped.
 */
public class ServiceListFragment extends Fragment implements WifiP2pManager.PeerListListener {

	private static final String TAG = "ServiceListFragment";
	private List<WiFiP2pService> peers = new ArrayList<WiFiP2pService>();
	public HashMap<String, String> mDeviceMap = new HashMap<String, String>();
	private ProgressDialog progressDialog = null;
	private View mContentView = null;
	private ArrayAdapter<WiFiP2pService> mAdapter;
	/**
	 * Slot n pairs the label tvDevn with the container ivDevnLayout, and is filled when
	 * DEVICESCOUNT reaches n.
	 */
	private TextView tvDev1, tvDev2, tvDev3, tvDev4, tvDev5, tvDev6, tvDev7,
			tvDev8, tvDev9, tvDev10;
	private LinearLayout ivDev1Layout, ivDev2Layout, ivDev3Layout,
			ivDev4Layout, ivDev5Layout, ivDev6Layout, ivDev7Layout,
			ivDev8Layout, ivDev9Layout, ivDev10Layout;
	/**
	 * Parent of all ten slots; connectDevice hides it as a whole.
	 */
	private RelativeLayout rlDeviceListLayout;

	/**
	 * While true, mHandler ignores found, lost and lost-all messages.
	 */
	private boolean bContinueSend = false;
	/**
	 * Number of slots filled so far, kept in 0..10; static, so every instance shares it; reset on
	 * connect, on either lost message, and in onDestroy.
	 */
	public static int DEVICESCOUNT = 0;

	/**
	 * All six are loaded from the same resource but are separate instances, so each carries its
	 * own listener for its own circle.
	 */
	private Animation secAnimation, thirdAnimation, fourAnimation,
			fiveAnimation, sixAnimation, firstAnimation;

	/**
	 * Scratch holder, replaced on every found peer and reused by the lost branch.
	 */
	private ServiceView mServiceView;
	/**
	 * Maps a device address to the slot views it was given, so MSG_DEVICE_LOST can clear exactly
	 * that slot.
	 */
	private HashMap<String, ServiceView> service2ViewMap = new HashMap<String, ServiceView>();
	private ImageView ivRotateCircleOne, ivRotateCircleTwo,
			ivRotateCircleThird, ivRotateCircleFour, ivRotateCircleFive,
			ivRotateCircleSix;
	private Activity mActivity;

	/**
	 * Last instance whose activity was created; sendMessageToUI routes through its handler.
	 */
	public static ServiceListFragment pThis;

	public List<WiFiP2pService> getPeers() {
		return peers;
	}

	public ArrayAdapter<WiFiP2pService> getAdapter() {
		return mAdapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Until this runs, pThis is null and sendMessageToUI drops every message, so peers
		// reported earlier are recorded but never shown.
		pThis = this;
		LogUtil.d(TAG, "onActivityCreated");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView");
		mActivity = getActivity();
		mContentView = inflater.inflate(R.layout.service_explorer_list, null);
		// Slot views must be bound here, before any found message can reach the handler and
		// dereference them.
		initAndBind();
		return mContentView;
	}

	/**
	 * Initiate a connection with the peer.
	 */
	private void connectDevice(final WiFiP2pService mWiFiP2pService) {
		LogUtil.d(TAG, "onclick device time:" + System.currentTimeMillis());
		WifiP2pDevice device = mWiFiP2pService.device;

		
		LogUtil.i(TAG,device.deviceName + ":" + device.deviceAddress
				+ ":" + mWiFiP2pService.ssid);
		// Slots must be hidden before the count is reset, because hideFindedDevice uses
		// DEVICESCOUNT to decide how many slots to clear; with the count already 0 it would clear
		// none.
		hideDeviceLayout();
		// The next found peer after this starts again at slot 1.
		DEVICESCOUNT = 0;
		FrameLayout sendingFileFrame = (FrameLayout) mContentView
				.findViewById(R.id.sending_file_frame);
		sendingFileFrame.setVisibility(View.VISIBLE);
		CustomProgressBar customProgressBar = (CustomProgressBar) mContentView
				.findViewById(R.id.send_file_progress_bar);
		customProgressBar.setVisibility(View.VISIBLE);

		ImageView receiverHeadImage = (ImageView) mContentView
				.findViewById(R.id.head_image_receiver);
		receiverHeadImage.setVisibility(View.VISIBLE);
		TextView tvRecevierDevice = (TextView) mContentView
				.findViewById(R.id.receiver_device_model);
		tvRecevierDevice.setVisibility(View.VISIBLE);
		tvRecevierDevice.setText(device.deviceName);

		RelativeLayout scanningWaveCircleLayout = (RelativeLayout) mContentView
				.findViewById(R.id.scanning_wave_circle_layout);
		scanningWaveCircleLayout.setVisibility(View.GONE);
		// The scanning and fixed-wave frames are looked up in the activity's views rather than
		// this fragment's content view.
		FrameLayout scanningFrame = (FrameLayout) mActivity
				.findViewById(R.id.scanning_frame);
		scanningFrame.setVisibility(View.GONE);

		// After the views are swapped, the activity is cast to DeviceClickListener, given this
		// content view under the peer's address, and asked to connect; the cast throws
		// ClassCastException if the activity does not implement it.
		FrameLayout fixedWaveLayout = (FrameLayout) mActivity
				.findViewById(R.id.fixed_wave_frame);
		fixedWaveLayout.setVisibility(View.VISIBLE);

		((DeviceClickListener) getActivity()).setCurrentView(
				device.deviceAddress, mContentView);
		((DeviceClickListener) getActivity()).connectP2p(mWiFiP2pService);
	}

	/**
	 * Caches each slot's label and container; slot n uses ids tvDevn and tvDevnLayout, and
	 * device_list is the slots' parent.
	 */
	private void initAndBind() {
		tvDev1 = (TextView) mContentView.findViewById(R.id.tvDev1);
		tvDev2 = (TextView) mContentView.findViewById(R.id.tvDev2);
		tvDev3 = (TextView) mContentView.findViewById(R.id.tvDev3);
		tvDev4 = (TextView) mContentView.findViewById(R.id.tvDev4);
		tvDev5 = (TextView) mContentView.findViewById(R.id.tvDev5);
		tvDev6 = (TextView) mContentView.findViewById(R.id.tvDev6);
		tvDev7 = (TextView) mContentView.findViewById(R.id.tvDev7);
		tvDev8 = (TextView) mContentView.findViewById(R.id.tvDev8);
		tvDev9 = (TextView) mContentView.findViewById(R.id.tvDev9);
		tvDev10 = (TextView) mContentView.findViewById(R.id.tvDev10);

		ivDev1Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev1Layout);
		ivDev2Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev2Layout);
		ivDev3Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev3Layout);

		ivDev4Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev4Layout);
		ivDev5Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev5Layout);
		ivDev6Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev6Layout);
		ivDev7Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev7Layout);
		ivDev8Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev8Layout);
		ivDev9Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev9Layout);
		ivDev10Layout = (LinearLayout) mContentView
				.findViewById(R.id.tvDev10Layout);
		rlDeviceListLayout = (RelativeLayout) mContentView
				.findViewById(R.id.device_list);

	}

	private void hideDeviceLayout() {
		rlDeviceListLayout.setVisibility(View.GONE);
		hideFindedDevice();
	}

	/**
	 * Example: with DEVICESCOUNT 3 the switch enters case 3 and falls through 2 and 1, hiding and
	 * blanking slots 3, 2 and 1 while slots 4 to 10 are untouched; a count of 0 hides nothing. The
	 * count itself is left for callers to reset.
	 */
	private void hideFindedDevice() {
		// Guards a call made before initAndBind has bound the slots.
		if (ivDev1Layout != null && tvDev1 != null) {
			// Falls through so every slot up to the current count is hidden
			switch (DEVICESCOUNT) {
			case 10:
				ivDev10Layout.setVisibility(View.GONE);
				tvDev10.setText("");
			case 9:
				ivDev9Layout.setVisibility(View.GONE);
				tvDev9.setText("");
			case 8:
				ivDev8Layout.setVisibility(View.GONE);
				tvDev8.setText("");
			case 7:
				ivDev7Layout.setVisibility(View.GONE);
				tvDev7.setText("");
			case 6:
				ivDev6Layout.setVisibility(View.GONE);
				tvDev6.setText("");
			case 5:
				ivDev5Layout.setVisibility(View.GONE);
				tvDev5.setText("");
			case 4:
				ivDev4Layout.setVisibility(View.GONE);
				tvDev4.setText("");
			case 3:
				ivDev3Layout.setVisibility(View.GONE);
				tvDev3.setText("");
			case 2:
				ivDev2Layout.setVisibility(View.GONE);
				tvDev2.setText("");
			case 1:
				ivDev1Layout.setVisibility(View.GONE);
				tvDev1.setText("");
			}
		}
	}

	/**
	 * Circle one starts at once; the threads post 1001 to 1005 after 750, 1500, 2250, 3000 and
	 * 3750 ms, so circles two to six start in that order. Needs the circles and animations loaded
	 * by onResume first, and each call replaces the thread fields with new threads.
	 */
	public void startAnimation() {
		ivRotateCircleOne.setVisibility(View.VISIBLE);
		ivRotateCircleOne.startAnimation(firstAnimation);
		thread1 = new Thread(new ThreadOne());
		thread1.start();
		thread2 = new Thread(new ThreadSecond());
		thread2.start();
		thread3 = new Thread(new ThreadThird());
		thread3.start();
		thread4 = new Thread(new ThreadFour());
		thread4.start();
		thread5 = new Thread(new ThreadFive());
		thread5.start();

	}

	private void stopAnimation() {
		// Null until onResume has looked the circles up, so a pause before then does nothing.
		if (ivRotateCircleOne != null) {
			ivRotateCircleOne.setVisibility(View.GONE);
			ivRotateCircleOne.clearAnimation();
			ivRotateCircleTwo.setVisibility(View.GONE);
			ivRotateCircleTwo.clearAnimation();
			ivRotateCircleThird.setVisibility(View.GONE);
			ivRotateCircleThird.clearAnimation();
			ivRotateCircleFour.setVisibility(View.GONE);
			ivRotateCircleFour.clearAnimation();
			ivRotateCircleFive.setVisibility(View.GONE);
			ivRotateCircleFive.clearAnimation();
			ivRotateCircleSix.setVisibility(View.GONE);
			ivRotateCircleSix.clearAnimation();
			// An interrupt on a thread still sleeping raises InterruptedException, which its run
			// method catches and prints, so that thread posts nothing; messages already queued are
			// not removed by this.
			thread1.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread4.interrupt();
			thread5.interrupt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getSharedPreferences("share_vlaue",
				Context.MODE_PRIVATE);
		LogUtil.d(TAG, "isContinueSend = " + MainActivity.IS_CONITNUE_SEND);
		// The circles are looked up in the else branch, so a first resume takes it even while
		// continuing to send.
		if (MainActivity.IS_CONITNUE_SEND && ivRotateCircleOne != null) {
			startAnimation();
		} else {
			ivRotateCircleOne = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle1);
			ivRotateCircleTwo = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle2);
			ivRotateCircleThird = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle3);
			ivRotateCircleFour = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle4);
			ivRotateCircleFive = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle5);
			ivRotateCircleSix = (ImageView) mContentView
					.findViewById(R.id.ivRotateCircle6);

			// Separate Animation instances let each circle run and end independently, with its own
			// listener.
			firstAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);
			secAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);
			thirdAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);
			fourAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);
			fiveAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);
			sixAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.scale_anim);

			// Listeners are attached after circle one starts; only onAnimationEnd does any work
			// and it fires later, so circle one is still hidden when its scale finishes.
			startAnimation();

			// Each listener hides its own circle when its scale finishes, so a circle shows only
			// while it animates.
			firstAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleOne.setVisibility(View.GONE);
				}
			});

			secAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleTwo.setVisibility(View.GONE);
				}
			});

			thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleThird.setVisibility(View.GONE);
				}
			});

			fourAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleFour.setVisibility(View.GONE);
				}
			});

			fiveAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleFive.setVisibility(View.GONE);
				}
			});

			sixAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivRotateCircleSix.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onPause() {
		LogUtil.d(TAG, "onPause");
		super.onPause();
		// Interrupts any worker still sleeping, so circles two to six are not started while the
		// fragment is paused.
		stopAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared count so a new instance starts filling from slot 1.
		DEVICESCOUNT = 0;
		LogUtil.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList mWifiP2pDeviceList) {
		// The whole list is handed on to WifiDirectManager before the per-peer loop runs.
		WifiDirectManager.setPeers(mWifiP2pDeviceList);
		for (final WifiP2pDevice peer : mWifiP2pDeviceList.getDeviceList()) {
			final String deviceName = peer.deviceName;
			final String deviceAdress = peer.deviceAddress;
			LogUtil.i(TAG, deviceName);
			// Only the first name seen for an address is kept.
			if (!DiscoverDeviceService.buddies.containsKey(deviceAdress)) {
				DiscoverDeviceService.buddies.put(deviceAdress, deviceName);
			}
			WiFiP2pService mWiFiP2pService = new WiFiP2pService();
			mWiFiP2pService.device = peer;
			// sendedBuddies marks addresses already posted, so a peer repeated in later callbacks
			// produces only one found message and one slot.
			if (!DiscoverDeviceService.sendedBuddies.containsKey(deviceAdress)) {
				// arg1 and arg2 are passed as 0 and the handler does not read them.
				sendMessageToUI(MainActivity.MSG_DEVICE_FOUND, mWiFiP2pService, 0, 0);
				DiscoverDeviceService.sendedBuddies.put(deviceAdress, deviceName);
			}
		}
	}

	/**
	 * Posts through pThis's handler rather than this instance's own, so the message reaches
	 * whichever instance last had its activity created; when pThis is null the message is dropped.
	 */
	private void sendMessageToUI(int cmd, Object obj, int arg1, int arg2) {
		if (pThis != null) {
			Message msg = pThis.mHandler.obtainMessage(cmd);
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.sendToTarget();
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the fragment. Codes 1001 to 1005 start circles two to six. MSG_DEVICE_FOUND places a new
	 * peer, MSG_DEVICE_LOST_ALL clears all slots, and MSG_DEVICE_LOST clears all slots and then
	 * the slot of the given peer.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LogUtil.e(TAG, "msg=" + msg);
			switch (msg.what) {
			case 1001:
				ivRotateCircleTwo.setVisibility(View.VISIBLE);
				ivRotateCircleTwo.startAnimation(secAnimation);
				break;
			case 1002:
				ivRotateCircleThird.setVisibility(View.VISIBLE);
				ivRotateCircleThird.startAnimation(thirdAnimation);
				break;
			case 1003:
				ivRotateCircleFour.setVisibility(View.VISIBLE);
				ivRotateCircleFour.startAnimation(fourAnimation);
				break;
			case 1004:
				ivRotateCircleFive.setVisibility(View.VISIBLE);
				ivRotateCircleFive.startAnimation(fiveAnimation);
				break;
			case 1005:
				ivRotateCircleSix.setVisibility(View.VISIBLE);
				ivRotateCircleSix.startAnimation(sixAnimation);
				break;
			case MainActivity.MSG_DEVICE_FOUND:
				// Example: a third new peer raises DEVICESCOUNT from 2 to 3, selects case 3, shows
				// its name in tvDev3, fades that slot in over 3000 ms with a bounce, and binds a
				// tap there to connectDevice with that peer.
				if (!bContinueSend) {
					DEVICESCOUNT++;
					LogUtil.d(TAG,"DEVICESCOUNT: " + DEVICESCOUNT);
					// Caps the count at 10, so every peer after the tenth takes slot 10, replacing
					// its label, its click target and its map entry's views; the earlier address
					// stays mapped to those same views.
					if (DEVICESCOUNT >= 10) {
						DEVICESCOUNT = 10;
					}
					// A fresh holder per peer keeps map entries from sharing one object.
					mServiceView = new ServiceView();
					switch (DEVICESCOUNT) {
					case 1:
						AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
						animation1.setDuration(3000);
						animation1.setInterpolator(new BounceInterpolator());
						// Copied into a final local so the click listener captures this peer
						// rather than a later message's object.
						final WiFiP2pService device1 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev1;
						mServiceView.ivDevLayout = ivDev1Layout;

						service2ViewMap.put(device1.device.deviceAddress,
								mServiceView);
						ivDev1Layout.setVisibility(View.VISIBLE);
						tvDev1.setText(device1.device.deviceName);
						ivDev1Layout.startAnimation(animation1);
						ivDev1Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device1);
							}
						});
						break;

					case 2:
						AlphaAnimation animation2 = new AlphaAnimation(0f, 1f);
						animation2.setDuration(3000);
						animation2.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device2 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev2;
						mServiceView.ivDevLayout = ivDev2Layout;
						service2ViewMap.put(device2.device.deviceAddress,
								mServiceView);
						ivDev2Layout.setVisibility(View.VISIBLE);
						tvDev2.setText(device2.device.deviceName);
						ivDev2Layout.startAnimation(animation2);
						ivDev2Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device2);
							}
						});
						break;
					case 3:
						AlphaAnimation animation3 = new AlphaAnimation(0f, 1f);
						animation3.setDuration(3000);
						animation3.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device3 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev3;
						mServiceView.ivDevLayout = ivDev3Layout;
						service2ViewMap.put(device3.device.deviceAddress,
								mServiceView);
						ivDev3Layout.setVisibility(View.VISIBLE);
						tvDev3.setText(device3.device.deviceName);
						ivDev3Layout.startAnimation(animation3);
						ivDev3Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device3);
							}
						});
						break;
					case 4:
						AlphaAnimation animation4 = new AlphaAnimation(0f, 1f);
						animation4.setDuration(3000);
						animation4.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device4 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev4;
						mServiceView.ivDevLayout = ivDev4Layout;
						service2ViewMap.put(device4.device.deviceAddress,
								mServiceView);
						ivDev4Layout.setVisibility(View.VISIBLE);
						tvDev4.setText(device4.device.deviceName);
						ivDev4Layout.startAnimation(animation4);
						ivDev4Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device4);
							}
						});
						break;
					case 5:
						AlphaAnimation animation5 = new AlphaAnimation(0f, 1f);
						animation5.setDuration(3000);
						animation5.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device5 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev5;
						mServiceView.ivDevLayout = ivDev5Layout;
						service2ViewMap.put(device5.device.deviceAddress,
								mServiceView);
						ivDev5Layout.setVisibility(View.VISIBLE);
						tvDev5.setText(device5.device.deviceName);
						ivDev5Layout.startAnimation(animation5);
						ivDev5Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device5);
							}
						});
						break;
					case 6:
						AlphaAnimation animation6 = new AlphaAnimation(0f, 1f);
						animation6.setDuration(3000);
						animation6.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device6 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev6;
						mServiceView.ivDevLayout = ivDev6Layout;
						service2ViewMap.put(device6.device.deviceAddress,
								mServiceView);
						ivDev6Layout.setVisibility(View.VISIBLE);
						tvDev6.setText(device6.device.deviceName);
						ivDev6Layout.startAnimation(animation6);
						ivDev6Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device6);
							}
						});
						break;
					case 7:
						AlphaAnimation animation7 = new AlphaAnimation(0f, 1f);
						animation7.setDuration(3000);
						animation7.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device7 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev7;
						mServiceView.ivDevLayout = ivDev7Layout;
						service2ViewMap.put(device7.device.deviceAddress,
								mServiceView);
						ivDev7Layout.setVisibility(View.VISIBLE);
						tvDev7.setText(device7.device.deviceName);
						ivDev7Layout.startAnimation(animation7);
						ivDev7Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device7);
							}
						});
						break;
					case 8:
						AlphaAnimation animation8 = new AlphaAnimation(0f, 1f);
						animation8.setDuration(3000);
						animation8.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device8 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev8;
						mServiceView.ivDevLayout = ivDev8Layout;
						service2ViewMap.put(device8.device.deviceAddress,
								mServiceView);
						ivDev8Layout.setVisibility(View.VISIBLE);
						tvDev8.setText(device8.device.deviceName);
						ivDev8Layout.startAnimation(animation8);
						ivDev8Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device8);
							}
						});
						break;
					case 9:
						AlphaAnimation animation9 = new AlphaAnimation(0f, 1f);
						animation9.setDuration(3000);
						animation9.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device9 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev9;
						mServiceView.ivDevLayout = ivDev9Layout;
						service2ViewMap.put(device9.device.deviceAddress,
								mServiceView);
						ivDev9Layout.setVisibility(View.VISIBLE);
						tvDev9.setText(device9.device.deviceName);
						ivDev9Layout.startAnimation(animation9);
						ivDev9Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device9);
							}
						});
						break;
					case 10:
						AlphaAnimation animation10 = new AlphaAnimation(0f, 1f);
						animation10.setDuration(3000);
						animation10.setInterpolator(new BounceInterpolator());
						final WiFiP2pService device10 = (WiFiP2pService) msg.obj;
						mServiceView.tvDev = tvDev10;
						mServiceView.ivDevLayout = ivDev10Layout;
						service2ViewMap.put(device10.device.deviceAddress,
								mServiceView);
						ivDev10Layout.setVisibility(View.VISIBLE);
						tvDev10.setText(device10.device.deviceName);
						ivDev10Layout.startAnimation(animation10);
						ivDev10Layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connectDevice(device10);
							}
						});
						break;

					}
				}
				break;

			// Hides and blanks filled slots 1 to DEVICESCOUNT, then resets the count so the next
			// found peer takes slot 1.
			case MainActivity.MSG_DEVICE_LOST_ALL:
				if (!bContinueSend) {
					hideFindedDevice();
					DEVICESCOUNT = 0;
				}

				break;

			// All filled slots are cleared and the count reset before the lost peer's own slot is
			// looked up, so remaining peers are not shown again by this branch; service2ViewMap
			// keeps its entries.
			case MainActivity.MSG_DEVICE_LOST:
				if (!bContinueSend) {
					hideFindedDevice();
					DEVICESCOUNT = 0;
					final WiFiP2pService device = (WiFiP2pService) msg.obj;
					// A null obj or an address never placed in a slot leaves nothing more to
					// clear.
					if (device != null && service2ViewMap.containsKey(device.device.deviceAddress)) {
						mServiceView = service2ViewMap
								.get(device.device.deviceAddress);
						mServiceView.ivDevLayout.setVisibility(View.GONE);
						mServiceView.tvDev.setText("");
					}
				}
				break;
			}

		};
	};

	/**
	 * Implemented by the host activity; connectDevice casts getActivity() to it, first to register
	 * the content view under the peer's address and then to start the connection.
	 */
	public interface DeviceClickListener {
		public void connectP2p(WiFiP2pService requestResp);

		public void setCurrentView(String macAddress, View contentView);
	}

	/**
	 * Set by startAnimation and null until its first call; stopAnimation interrupts it.
	 */
	Thread thread1 = null;

	/**
	 * Sleeps 750 ms, then posts 1001 so the handler starts circle two; an interrupted sleep prints
	 * its trace and posts nothing.
	 */
	class ThreadOne implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(750);
				Message msg = new Message();
				msg.what = 1001;
				// Sending from this worker enqueues the message on mHandler's Looper, so the view
				// changes run on that thread, not here.
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Set by startAnimation and interrupted by stopAnimation.
	 */
	Thread thread2 = null;

	/**
	 * Sleeps 1500 ms, then posts 1002 to start circle three.
	 */
	class ThreadSecond implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1500);
				Message msg = new Message();
				msg.what = 1002;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Set by startAnimation and interrupted by stopAnimation.
	 */
	Thread thread3 = null;

	/**
	 * Sleeps 2250 ms, then posts 1003 to start circle four.
	 */
	class ThreadThird implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(2250);
				Message msg = new Message();
				msg.what = 1003;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Set by startAnimation and interrupted by stopAnimation.
	 */
	Thread thread4 = null;

	/**
	 * Sleeps 3000 ms, then posts 1004 to start circle five.
	 */
	class ThreadFour implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				Message msg = new Message();
				msg.what = 1004;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Set by startAnimation and interrupted by stopAnimation.
	 */
	Thread thread5 = null;

	/**
	 * Sleeps 3750 ms, then posts 1005 to start circle six, the last of the five staggered steps.
	 */
	class ThreadFive implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3750);
				Message msg = new Message();
				msg.what = 1005;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
