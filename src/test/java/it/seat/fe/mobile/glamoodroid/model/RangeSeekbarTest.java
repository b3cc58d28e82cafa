/*
 * Drives a RangeSeekbar<Long> over 0 to 1000, laid out 400 pixels wide, with made-up touch events
 * and checks that each thumb is clamped to the range and to the other thumb. The listener copies
 * every value it hears into heard and asserts the order rule on each call.
 */
package it.seat.fe.mobile.glamoodroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import it.seat.fe.mobile.glamoodroid.GlamooTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A dragged thumb stays inside the range and never passes the other thumb. */
@RunWith(GlamooTestRunner.class)
public class RangeSeekbarTest {

    private static final int WIDTH = 400;
    /**
     * Index 0 holds the last min and index 1 the last max the listener heard; a field lets the
     * anonymous listener write them.
     */
    private long[] heard = new long[2];

    private void touch(RangeSeekbar<Long> bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state; y 20 is halfway down
        // the 40-pixel-high bar.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 20, 0);
        bar.onTouchEvent(event);
        // The event came from the shared pool, so it goes back once the bar has handled it.
        event.recycle();
    }

    @Test
    public void draggedThumbStaysInRangeAndBehindTheOther() {
        RangeSeekbar<Long> bar = new RangeSeekbar<Long>(0L, 1000L, RuntimeEnvironment.getApplication());
        // Without a layout the bar has no width, and x positions could not map to values.
        bar.layout(0, 0, WIDTH, 40);
        bar.setSelectedMaxValue(600L);
        bar.setSelectedMinValue(200L);
        bar.setOnRangeSeekbarChangeListener(new RangeSeekbar.OnRangeSeekbarChangeListener<Long>() {
            @Override
            public void onRangeSeekbarValuesChanged(RangeSeekbar<?> b, Long minValue, Long maxValue) {
                assertTrue(0 <= minValue && minValue <= maxValue && maxValue <= 1000);
                heard[0] = minValue;
                heard[1] = maxValue;
            }
        });

        // the min thumb is nearer the left end: dragged past it, it stops at the range's start
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // An x of -50 lies past the left end, so the min thumb clamps to 0.
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        assertEquals(0L, (long) bar.getSelectedMinValue());
        assertEquals(0L, heard[0]);
        // dragged to the far right, it stops at the max thumb
        touch(bar, MotionEvent.ACTION_MOVE, WIDTH + 50);
        touch(bar, MotionEvent.ACTION_UP, WIDTH + 50);
        assertEquals(600L, (long) bar.getSelectedMinValue());
        assertEquals(600L, (long) bar.getSelectedMaxValue());
        assertEquals(600L, heard[1]);

        // the max thumb, pressed to the right of both, stops at the range's end
        touch(bar, MotionEvent.ACTION_DOWN, WIDTH);
        touch(bar, MotionEvent.ACTION_MOVE, WIDTH + 50);
        touch(bar, MotionEvent.ACTION_UP, WIDTH + 50);
        assertEquals(600L, (long) bar.getSelectedMinValue());
        assertEquals(1000L, (long) bar.getSelectedMaxValue());
        // The listener heard the new max, so heard[1] went from 600 to 1000.
        assertEquals(1000L, heard[1]);
    }
}
