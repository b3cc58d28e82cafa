// Stand-in for Play services' ConnectionResult: only the status codes the app and the stand-ins use.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
