/*
 * Mutable record for one app: name, apk path, icon, size, version, uri and selection flag.
 */
package com.zenlalio.coolshare.appexplorer;

import android.graphics.Bitmap;
import android.net.Uri;

public class AppInfo {
  public Bitmap appIcon = null;
  public String appName;
  public String appDir;
  public long appSize = 0;
  public String versionName;
  public Uri appUri = null;
  public boolean Selected;
	
}
