/*
 * Shows the current nickname from the launching intent in an edit field. On save it writes the
 * trimmed, non-empty name to shared preferences and closes, so the screen that started it finds
 * the new value when it resumes.
 */
package com.zenlalio.coolshare.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlalio.coolshare.R;

/**
 * Edits the nickname that MainActivity shows and uses as the device name. It starts with the
 * extra "deviceMode" and stores the new name in prefs "share_vlaue" under the same key.
 */
public class PersonalSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.personal_setting);
		setContentView(R.layout.personal_setting);
		final EditText etNickName = (EditText) findViewById(R.id.nick_name_edit);
		// With no extra the value is null, and setText shows an empty field.
		etNickName.setText(getIntent().getStringExtra("deviceMode"));

		findViewById(R.id.save_nick_name).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means a name of only spaces counts as empty, and a stored name
				// never has spaces at either end.
				String nickName = etNickName.getText().toString().trim();
				// An empty name has nothing to store, so it is refused.
				if (nickName.length() == 0) {
					Toast.makeText(PersonalSettingActivity.this, R.string.nick_name_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor editor = getSharedPreferences("share_vlaue", MODE_PRIVATE)
						.edit();
				editor.putString("deviceMode", nickName);
				// commit writes synchronously, so the value is on disk before finish returns to
				// the previous screen.
				editor.commit();
				finish();
			}
		});
	}
}
