/*
 * Derives the start and end of a vertical flight path from the display metrics and the status bar
 * height.
 */
package com.zenlalio.coolshare.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.zenlalio.coolshare.bottombar.Environment;

/**
 * The track of the flying-item animation of a transfer.
 */
public class CalculateAnimTrack {

	/**
	 * Two points on the middle line of the screen: [0] just below the status bar, [1] at the
	 * bottom edge.
	 */
	public static Point[] caculeteAnimTrack(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Integer halving: a 1080 by 1920 screen gives x 540, and the points (540, status bar
		// height) and (540, 1920).
		int x = dm.widthPixels / 2;
		Point top = new Point(x, Environment.getStatusBarHeight(activity));
		Point down = new Point(x, dm.heightPixels);
		return new Point[] {top, down};
	}
}
