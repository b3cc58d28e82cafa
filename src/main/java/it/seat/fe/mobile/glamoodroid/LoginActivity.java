/*
 * Shows the LoginTab fragment in this screen's container and hands it the intent's extras. It is
 * skipped when a fragment with that tag already exists, for example after recreation.
 */
package it.seat.fe.mobile.glamoodroid;

import android.os.Bundle;

import it.seat.fe.mobile.glamoodroid.presentation.tab.LoginTab;

public class LoginActivity extends CoreActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		final String fragmentName = LoginTab.class.getCanonicalName();
		if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null)
			createFragment(fragmentName, getIntent().getExtras(), R.id.fragment);
	}
}
