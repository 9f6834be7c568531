/*
 * Parcelable holder for a discovered Wi-Fi P2P device together with an SSID, an instance name and
 * a service registration type, so that it can pass through a Parcel; CREATOR rebuilds it through
 * the Parcel constructor.
 */
package com.zenlalio.coolshare.wifitransfer;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class WiFiP2pService implements Parcelable {
    public WifiP2pDevice device;
    public String ssid;
    public String instanceName = null;
    public String serviceRegistrationType = null;

    public WiFiP2pService() {
    	
    }
    
    public WiFiP2pService(Parcel source) {
    	readFromParcel(source);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel is read back in sequence, so this field order must match readFromParcel
		// exactly.
		dest.writeParcelable(device, flags);
		dest.writeString(ssid);
		dest.writeString(instanceName);
		dest.writeString(serviceRegistrationType);
	}
	
	private void readFromParcel(Parcel source) {
		device = (WifiP2pDevice) source.readParcelable(WifiP2pDevice.class.getClassLoader());
		ssid = source.readString();
		instanceName = source.readString();
		serviceRegistrationType = source.readString();
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public WiFiP2pService createFromParcel(Parcel source) {
			return new WiFiP2pService(source);
		}

		@Override
		public WiFiP2pService[] newArray(int size) {
			return new WiFiP2pService[size];
		}};
	
	public String toString() {
		// Describes only device, which must be non-null; the three string fields are left out.
		return "[deviceAddress:" + 
				device.deviceAddress + ", deviceName:" + device.deviceName 
				+ ", primaryDeviceType:" + device.primaryDeviceType
				+ ", secondaryDeviceType:" + device.secondaryDeviceType
				+ ",status:" + device.status
				+ "]";
	}
}
