/*
 * One contact as read from the phone data rows; Selected follows list taps, and photoId stays 0
 * when there is no photo.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.graphics.Bitmap;
import android.net.Uri;

public class ContactInfo {

	public long contactId;
	
	public String contactName;
	public String contactPhone;
	public Uri contactUri;
	public boolean Selected;
	public Bitmap contactImage;
	public long contactSize;
	public long photoId;
}
