// Stand-in for the Maps v2 BitmapDescriptor: only a type here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
