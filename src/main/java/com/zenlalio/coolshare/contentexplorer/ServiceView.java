/*
 * Plain holder pairing one TextView with one LinearLayout.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceView {

	public TextView tvDev;
	public LinearLayout ivDevLayout;
}
