// Stand-in for the Facebook SDK 3.x ProfilePictureView: no picture is downloaded, it shows a plain
// placeholder colour and keeps the profile id.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private boolean cropped;
	private String profileId;

	public ProfilePictureView(Context context) {
		this(context, null);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFC9D3E6);
	}

	public void setCropped(boolean cropped) {
		this.cropped = cropped;
	}

	public boolean isCropped() {
		return cropped;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getProfileId() {
		return profileId;
	}
}
