/*
 * Preference screen with two checkboxes that choose, separately for sending and for receiving,
 * between hotspot mode (WifiHelper.SOFT_AP) and same-LAN mode (WifiHelper.SAME_LAN). The chosen
 * modes are stored as ints under "send_connection_mode" and "receive_connection_mode" in the
 * private "share_vlaue" preferences, and the checkboxes only mirror those ints. onResume reloads
 * the checkboxes from storage each time the screen appears. Every preference click writes the
 * matching mode back before default handling continues.
 */
package com.zenlalio.coolshare.settings;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.wifitransfer.WifiHelper;

/**
 * The class is to process settings preference
 *
 */
public class Settings extends PreferenceActivity {

	/**
	 * These keys must match the preference keys in R.xml.settings, because findPreference and the
	 * click handler both look preferences up by them.
	 */
	private static final String  KEY_SEND_IN_HOTSPOT = "send_in_hotspot";
	private static final String  KEY_RECEIVE_IN_HOTSPOT = "receive_in_hotspot";
	private static final String KEY_WIFI_DIRECT = "wifi_direct";

	private SharedPreferences sharePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setCustomView(R.layout.yl_activity_bar_view);  
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.topbar_title);
        title.setText(this.getTitle());

        ImageView upView = (ImageView) actionBar.getCustomView().findViewById(R.id.topbar_back);
        upView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Settings.this.finish();
			}
		});
		// This is opened in onCreate, which runs before onResume, so initPreferences can read it.
		sharePref = this.getSharedPreferences("share_vlaue",MODE_PRIVATE);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows values that other code changed while this screen was in
		// the background.
		initPreferences();
	}

	/**
	 * @描述:初始化preference
	 */
	private void initPreferences() {
		// connection mode 1 means hotspot
		CheckBoxPreference  sendInHotspot = (CheckBoxPreference) findPreference(KEY_SEND_IN_HOTSPOT);
		// A missing key defaults to SOFT_AP, so with nothing stored the box is checked; any other
		// stored value, such as SAME_LAN, leaves it unchecked.
		sendInHotspot.setChecked(sharePref.getInt("send_connection_mode", WifiHelper.SOFT_AP) == WifiHelper.SOFT_AP ? true : false);
		CheckBoxPreference  receiveInHotspot = (CheckBoxPreference) findPreference(KEY_RECEIVE_IN_HOTSPOT);
		receiveInHotspot.setChecked(sharePref.getInt("receive_connection_mode", WifiHelper.SOFT_AP) == WifiHelper.SOFT_AP ? true : false);
	}
	
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		
		String key = preference.getKey();
		// An editor is made for every click, even on other preferences; for those nothing is put,
		// so the commit has no changes to write.
		SharedPreferences.Editor editor = sharePref.edit();
		if (KEY_SEND_IN_HOTSPOT.equals(key)) {
			// The checkbox has already toggled when this handler runs, so isChecked gives the new
			// state: checked stores SOFT_AP and unchecked stores SAME_LAN.
			boolean en = ((CheckBoxPreference)preference).isChecked();
			if(en) {
				editor.putInt("send_connection_mode", WifiHelper.SOFT_AP);
			} else {
				editor.putInt("send_connection_mode", WifiHelper.SAME_LAN);
			}
		} else if(KEY_RECEIVE_IN_HOTSPOT.equals(key)) {
			boolean en = ((CheckBoxPreference)preference).isChecked();
			if(en) {
				editor.putInt("receive_connection_mode", WifiHelper.SOFT_AP);
			} else {
				editor.putInt("receive_connection_mode", WifiHelper.SAME_LAN);
			}
		}
		// commit writes synchronously, so the next initPreferences and other readers of these keys
		// see the new mode.
		editor.commit();
		// Returning false lets the framework's default click handling go on.
		return false;
	}
}
