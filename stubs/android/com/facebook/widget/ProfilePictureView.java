// Stand-in for the Facebook SDK 3.x ProfilePictureView: no picture is downloaded, it shows a plain
// placeholder colour.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFC9D3E6);
	}

	public void setCropped(boolean cropped) {
	}

	/**
	 * Ignored; the SDK view downloads this profile's picture.
	 */
	public void setProfileId(String profileId) {
	}
}
