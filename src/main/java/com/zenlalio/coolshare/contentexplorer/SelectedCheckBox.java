/*
 * Links one selection's background image and checkbox image to the SelectedContent they represent.
 */
package com.zenlalio.coolshare.contentexplorer;

import android.widget.ImageView;

public class SelectedCheckBox {

	public ImageView selectedBgImage;
	public ImageView checkboxImage;
	public SelectedContent selectedContent;

}
