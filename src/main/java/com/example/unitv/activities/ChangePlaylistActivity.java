/*
 * The Save button writes the three trimmed fields under baseUrl, username and password, then
 * closes the screen.
 */
package com.example.unitv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.example.unitv.R;

/**
 * Saves the panel's URL and login in "UnitVPrefs", read by the catalog loads and by the channel
 * player, then returns to the home, which loads with them.
 */
public class ChangePlaylistActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_playlist);
		findViewById(R.id.btnSave).setOnClickListener(v -> {
			// apply updates the in-memory preferences at once and writes to disk later, so the
			// home's onResume after finish already reads the new login.
			getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit()
					.putString("baseUrl", text(R.id.etBaseUrl))
					.putString("username", text(R.id.etUsername))
					.putString("password", text(R.id.etPassword))
					.apply();
			finish();
		});
	}

	private String text(int id) {
		// An empty field saves an empty string, which panelUrl treats as an incomplete login.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
