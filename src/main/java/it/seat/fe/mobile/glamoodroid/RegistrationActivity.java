/*
 * Hosts a RegistrationTab fragment in the activity_fragment layout and passes it the launching
 * intent's extras. A fragment is created only when none exists under the class's canonical name,
 * so it is not added twice.
 */
package it.seat.fe.mobile.glamoodroid;

import android.os.Bundle;

import it.seat.fe.mobile.glamoodroid.presentation.tab.RegistrationTab;

public class RegistrationActivity extends CoreActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment);
				
		//load the fragment
		String tag = RegistrationTab.class.getCanonicalName();
		if(getSupportFragmentManager().findFragmentByTag(tag)==null) 
			createFragment(tag, getIntent().getExtras(), R.id.fragment);

	}
}
