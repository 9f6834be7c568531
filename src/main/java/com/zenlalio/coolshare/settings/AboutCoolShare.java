/*
 * Shows a screen with a custom action bar and a line of text giving this app's version. The
 * action-bar title copies the activity title, and tapping the back image closes the activity.
 * getVersion looks up this package's version name through the PackageManager and formats it into
 * the current_version string resource; if that lookup throws, it falls back to the resource
 * without formatting.
 */
package com.zenlalio.coolshare.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

/**
 * The class is to show the current version of Coolshare
 *
 */
public class AboutCoolShare extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setCustomView(R.layout.yl_activity_bar_view);  
        // Passing only DISPLAY_SHOW_CUSTOM replaces the whole option set, so the default title,
        // home icon and logo are hidden and only the custom bar view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.topbar_title);
        title.setText(this.getTitle());

        ImageView upView = (ImageView) actionBar.getCustomView().findViewById(R.id.topbar_back);
        upView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutCoolShare.this.finish();
			}
		});

		// The version text view belongs to this layout, so findViewById only works after
		// setContentView.
		setContentView(R.layout.about_coolshare);
		TextView tvCurrentVersion = (TextView) findViewById(R.id.current_version);
		tvCurrentVersion.setText(getVersion());
	}
	
	/**
	 * @描述:获取当前版本号
	 * @return
	 */
	private String getVersion() {
		String version = null;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// The package's versionName becomes the format argument of the current_version
			// resource.
			version = getString(R.string.current_version, info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback still returns the resource text, so the view gets a string rather than
			// null.
			version = getString(R.string.current_version);
		}
		return version;
	}

}
