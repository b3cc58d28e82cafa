/*
 * ViewFlipper that catches IllegalArgumentException on detach and stops flipping instead.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper for the deal gallery. Some Android versions throw IllegalArgumentException from
 * onDetachedFromWindow (the flipper's receiver is already unregistered); the flipping is then
 * just stopped.
 */
public class ViewFlipperFix extends ViewFlipper {

	public ViewFlipperFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only IllegalArgumentException is caught; any other exception still propagates.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
