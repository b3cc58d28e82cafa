/*
 * Offers two ways to log in, each opening its own activity with the "origin" extra this screen
 * received. On every resume the account-login button is hidden when a session is stored in the
 * "UserInfo" preferences. The home button returns to MainActivity, and onStart records a "/Login"
 * analytics view.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class LoginActivity_old extends CoreActivity {

	private Button					facebookButton;
	private Button					loginButton;
	/**
	 * Read once in onCreate and forwarded unchanged to whichever login activity is chosen. It is
	 * null when the caller set no "origin".
	 */
	private String					origin;
	private GoogleAnalytics	gaInstance;
	private Tracker					tracker;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gaInstance = GoogleAnalytics.getInstance(this);
	  tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
	  origin = getIntent().getStringExtra("origin");

		setContentView(R.layout.login_old);

		facebookButton = (Button) findViewById(R.id.authButton);
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(LoginActivity_old.this, FacebookLoginActivity.class);
				intent.putExtra("origin", origin);
				startActivity(intent);
			}
		});

		loginButton = (Button) findViewById(R.id.glamoo_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(LoginActivity_old.this, GlamooLoginActivity.class);
				intent.putExtra("origin", origin);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to the MainActivity instance already in the task
			// instead of stacking a new one on top of this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker.sendView("/Login");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The string "null" is the default used when no session is stored.
		final SharedPreferences settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		final String sessionId = settings.getString("session", "null");
		if (sessionId != "null") {
			// Once hidden, the button is not made visible again anywhere in this class.
			loginButton = (Button) findViewById(R.id.glamoo_login);
			loginButton.setVisibility(View.GONE);
		}
	}

}
