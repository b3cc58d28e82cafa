/*
 * onDraw paints the bar from two normalized positions, and touch events edit those positions. Four
 * helpers link the three spaces. normalizedToScreen and screenToNormalized map between [0,1] and
 * the x range inset by thumbRadius at each end. valueToNormalized and normalizedToValue map
 * between [0,1] and [absMin, absMax]. Both the setters and touch tracking keep normalizedMin at or
 * below normalizedMax. The listener is told on every tracked touch but not when the setters change
 * the range.
 */
package it.seat.fe.mobile.glamoodroid.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A horizontal bar with two thumbs that select a sub-range of [absoluteMin, absoluteMax]. The
 * thumbs are kept as fractions of the bar (0 to 1), and values are mapped back into Longs.
 */
public class RangeSeekbar<T extends Number> extends ImageView {

	public interface OnRangeSeekbarChangeListener<T> {
		void onRangeSeekbarValuesChanged(RangeSeekbar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The bounds are stored as doubles, so any Number subtype maps through the same arithmetic.
	 */
	private final double absMin;
	private final double absMax;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	/**
	 * True while the min thumb is dragged, false for the max thumb, null when none is pressed.
	 */
	private Boolean pressedMin = null;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekbarChangeListener<T> listener;

	public RangeSeekbar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absMin = absoluteMin.doubleValue();
		this.absMax = absoluteMax.doubleValue();
		// 12 dp in pixels, for example 24 px at density 2.0. The radius also insets the track, so
		// a thumb at 0 or 1 is drawn fully inside the view.
		this.thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMax);
	}

	/**
	 * Clamped to the bar and never past the max thumb.
	 */
	public void setSelectedMinValue(T value) {
		normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
		invalidate();
	}

	/**
	 * Clamped to the bar and never before the min thumb.
	 */
	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
		invalidate();
	}

	public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint the bar asks for 200 px; otherwise it takes the whole offered
		// size, even under AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		// Twice the thumb diameter, shrunk to the offered size when there is one: with a 24 px
		// radius it asks for 96 px.
		int height = (int) (4 * thumbRadius);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.GRAY);
		// The gray track spans the full inset width; the coloured segment drawn over it marks the
		// selected range.
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(255, 204, 0));
		canvas.drawLine(minX, y, maxX, y, paint);
		canvas.drawCircle(minX, y, thumbRadius, paint);
		canvas.drawCircle(maxX, y, thumbRadius, paint);
	}

	/**
	 * A press picks the nearer thumb (the max one when both sit left of the touch), a drag moves
	 * it, and every move is reported to the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
			float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
			// When both thumbs sit on the same spot, a touch left of them grabs the min thumb and
			// a touch on or right of them grabs the max thumb, so the thumbs can always be pulled
			// apart.
			pressedMin = toMin < toMax || (toMin == toMax && x < normalizedToScreen(normalizedMin));
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			trackTouch(x);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(x);
			break;
		case MotionEvent.ACTION_UP:
			// The last position is applied before the pressed thumb is cleared, because trackTouch
			// reads pressedMin.
			trackTouch(x);
			pressedMin = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the press without applying the position or notifying the listener.
			pressedMin = null;
			break;
		}
		return true;
	}

	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		// Relies on ACTION_DOWN having set pressedMin before any MOVE or UP arrives.
		if (pressedMin)
			normalizedMin = Math.min(value, normalizedMax);
		else
			normalizedMax = Math.max(value, normalizedMin);
		invalidate();
		// Runs on every tracked event, including down and up, and needs a listener to have been
		// set.
		listener.onRangeSeekbarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
	}

	private float normalizedToScreen(double normalized) {
		// Example: a width of 248 px with a 24 px radius gives a 200 px track, so 0.5 maps to 24 +
		// 100 = 124 px.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Inverse of normalizedToScreen, clamped to [0,1]: with the same numbers, x = 124 gives
		// 0.5 and x = 10 gives 0.
		return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
	}

	private double valueToNormalized(T value) {
		// Example: for a range of 0 to 100, a value of 150 gives 1.5, which is clamped to 1.
		return Math.min(1d, Math.max(0d, (value.doubleValue() - absMin) / (absMax - absMin)));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = absMin + normalized * (absMax - absMin);
		// Rounds to the nearest whole number: for a range of 0 to 100, 0.505 gives 50.5, which
		// rounds to 51.
		return (T) Long.valueOf(Math.round(v));
	}
}
