/*
 * Holds the app's custom permission name for receiving Maps content.
 */
package it.seat.fe.mobile.glamoodroid;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="it.seat.fe.mobile.glamoodroid.permission.MAPS_RECEIVE";
	}
}
