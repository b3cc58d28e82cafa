// Stand-in for Play services' GooglePlayServicesUtil: answers as on an ordinary phone with Play
// services, unless a test sets missingForTests.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/** Set only by tests, to make Play services look missing. */
	public static boolean missingForTests;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return missingForTests ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
	}
}
