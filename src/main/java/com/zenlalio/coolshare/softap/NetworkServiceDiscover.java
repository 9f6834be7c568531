/*
 * Uses Android's NsdManager to advertise this device as a DNS-SD service and to browse for
 * services of the same type on the local network. registerService chooses a port and builds the
 * service info, including the device name read from the "share_vlaue" preferences, then registers
 * it with a listener kept in a field. discoverService keeps its listener the same way. The stop
 * methods pass those same listener objects back to NsdManager, so each one must follow its
 * matching start call on the same instance. The registration and discovery callbacks report events
 * through toasts and log lines.
 */
package com.zenlalio.coolshare.softap;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.Toast;

import com.zenlalio.coolshare.bottombar.LogUtil;

import java.net.ServerSocket;

/**
 * NetworkServiceDiscover is a class to discover service which available on local area network
 *
 */
public class NetworkServiceDiscover {
	
	/**
	 * Registration and discovery share this constant, so both use the same service type.
	 */
	private static final String SERVICE_TYPE = "_http._tcp.";
	private static final String TAG = "devlog";
	private NsdManager mNsdManager;
	private Context mContext;
	/**
	 * These are kept as fields because NsdManager identifies a registration or discovery by its
	 * listener object when stopping it.
	 */
	private NsdManager.RegistrationListener nsdRegListener;
	private NsdManager.DiscoveryListener nsdDiscoveryListener;
	private NsdManager.ResolveListener nsdResolveListener;
	
	public NetworkServiceDiscover(Context context){
		mContext = context;
		mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}
	
	public void registerService(){		
		int port = 0;
		try {
			// pick a free local port
			ServerSocket s = new ServerSocket(0); 		
			port = s.getLocalPort();
			s.close();
		}catch(Exception ex) {
			// If binding fails, port stays 0 and the service is still registered with that value.
			LogUtil.d(TAG, "can not set port");
		}	
		NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
		nsdServiceInfo.setServiceName("NsdChat");
		nsdServiceInfo.setServiceType(SERVICE_TYPE);
		nsdServiceInfo.setPort(port);	
		
		// This is an empty string when no "deviceMode" entry has been stored.
		String deviceName = mContext.getSharedPreferences("share_vlaue",Context.MODE_PRIVATE)
				.getString("deviceMode", "");
		// These attributes go into the service's DNS-SD TXT record.
		nsdServiceInfo.setAttribute("deviceName",deviceName);
		nsdServiceInfo.setAttribute("hotspotSSID","hello");
		
		nsdRegListener = new NsdManager.RegistrationListener() {
			@Override
			public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode){
				Toast.makeText(mContext, "Unregistration Failed", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Unregistration Failed");
			}
			@Override
			public void onServiceUnregistered(NsdServiceInfo serviceInfo){
				Toast.makeText(mContext, "Service Unregistered", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Service Unregistered");
			}
			@Override
			public void onServiceRegistered(NsdServiceInfo serviceInfo){
				Toast.makeText(mContext, "Service Registered", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "devlogService Registered");
			}
			@Override
			public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode){
				Toast.makeText(mContext, "Registration Failed", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Registration Failed");
			}
		};
		// Registration is asynchronous; its result arrives in onServiceRegistered or
		// onRegistrationFailed.
		mNsdManager.registerService(
				nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, nsdRegListener);
	}
	
	public void discoverService(){
		nsdDiscoveryListener = new NsdManager.DiscoveryListener() {
			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode){
				Toast.makeText(mContext, "Stop Discovery Failed", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Stop Discovery Failed");
			}
			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode){
				Toast.makeText(mContext, "Start Discovery Failed", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Start Discovery Failed");
			}
			@Override
			public void onServiceLost(NsdServiceInfo serviceInfo){
				Toast.makeText(mContext, "Service Lost", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Service Lost");
			}
			@Override
			public void onServiceFound(NsdServiceInfo serviceInfo){
				// The toast only shows whether getTxtRecord() returned null for the service that
				// was found.
				Toast.makeText(mContext, "serviceInfo.getTxtRecord() == null:"+(serviceInfo.getTxtRecord() == null), Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "devlogService Found");
				serviceInfo.getServiceName().contains("NSD_Test_Program");
			}
			@Override
			public void onDiscoveryStopped(String serviceType){
				Toast.makeText(mContext, "Discovery Stopped", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Discovery Stopped");
			}
			@Override
			public void onDiscoveryStarted(String serviceType){
				Toast.makeText(mContext, "Discovery Started", Toast.LENGTH_SHORT).show();
				LogUtil.d(TAG, "Discovery Started");
			}
		};
		// Discovery runs until stopServiceDiscovery is called; each match arrives in
		// onServiceFound and each loss in onServiceLost.
		mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, nsdDiscoveryListener);
	}
	
	private void initResolveListener(){
		// The resolve callback shows the resolved service's name in a toast; a failed resolve does
		// nothing.
		nsdResolveListener = new NsdManager.ResolveListener() {
			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode){
				
			}
			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo){
				Toast.makeText(mContext, serviceInfo.getServiceName(), Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	public void unregisterService() {
		// This needs nsdRegListener to have been set by an earlier registerService call on this
		// instance.
		mNsdManager.unregisterService(nsdRegListener);
	}

	public void stopServiceDiscovery() {
		// This needs the listener created by an earlier discoverService call on this instance.
		mNsdManager.stopServiceDiscovery(nsdDiscoveryListener);
	}

}
