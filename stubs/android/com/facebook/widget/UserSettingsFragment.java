// Stand-in for the Facebook SDK 3.x UserSettingsFragment: one button that opens the active session
// for read, which signs in at once (see Session).
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class UserSettingsFragment extends Fragment {

	public UserSettingsFragment() {
	}

	/**
	 * Ignored; the SDK fragment asks for these permissions at login.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText("Accedi con il social network");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session == null || session.getState().isClosed()) {
					session = new Session(getActivity());
					Session.setActiveSession(session);
				}
				session.openForRead(new Session.OpenRequest(getActivity()));
			}
		});
		return button;
	}
}
