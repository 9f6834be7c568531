/*
 * Forces determinate horizontal drawing from code, so the XML needs no style attribute.
 */
package com.zenlalio.coolshare.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal progress bar of the send and receive lists, from 0 to 100.
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style is passed as the default style attribute, so a layout without one
		// still gets a bar and not a spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
	}
}
