// Stand-in for the Maps v2 SupportMapFragment: no map is drawn, its view is a plain placeholder,
// and getMap() gives the fragment's one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8E4D8);
		return view;
	}

	/**
	 * Never null here, unlike the real fragment before its map is ready.
	 */
	public GoogleMap getMap() {
		if (map == null)
			map = new GoogleMap();
		return map;
	}
}
