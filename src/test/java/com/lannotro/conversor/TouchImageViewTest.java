/*
 * Robolectric tests of TouchImageView's gestures, fed as synthetic MotionEvents to a view laid out
 * around the launcher icon. touch builds one event with a pointer per coordinate pair on a fake
 * clock; pinch and drag compose whole gestures from it, and matrix reads the image matrix back.
 * The tests hold zoom between 1 and 3, keep panning within the content, and check that a tap
 * clicks and a double tap resets.
 */
package com.lannotro.conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
    public TouchImageView view;
    /**
     * Advanced 60 ms per event, so consecutive taps start 120 ms apart.
     */
    public long time;
    public boolean clicked;

    /** A 480 x 960 view: the 48 px logo fits at scale 10, centred with 240 px above and below. */
    @Before
    public void layOut() {
        view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageResource(R.drawable.ic_launcher_convert);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 960);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
            }
        });
    }

    public float[] matrix() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    public void touch(int action, float... xy) {
        // Coordinates come in x, y pairs; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 60;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on a vertical line through the centre, from one span to another. */
    public void pinch(float fromSpan, float toSpan) {
        touch(MotionEvent.ACTION_DOWN, 240, 480 - fromSpan / 2);
        // Pointer index 1 in the action's index bits marks the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                240, 480 - fromSpan / 2, 240, 480 + fromSpan / 2);
        for (int step = 1; step <= 4; step++) {
            // The span moves in four equal steps: 200 to 800 gives 350, 500, 650, then 800.
            float span = fromSpan + (toSpan - fromSpan) * step / 4;
            touch(MotionEvent.ACTION_MOVE, 240, 480 - span / 2, 240, 480 + span / 2);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                240, 480 - toSpan / 2, 240, 480 + toSpan / 2);
        touch(MotionEvent.ACTION_UP, 240, 480 - toSpan / 2);
    }

    public void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 240, 480);
        touch(MotionEvent.ACTION_MOVE, 240 + dx, 480 + dy);
        touch(MotionEvent.ACTION_UP, 240 + dx, 480 + dy);
    }

    @Test
    public void pinchZoomStaysWithinOneToThree() {
        // Each pinch asks for 4x, past the cap, so zoom ends at 3 and the matrix scale at 10 x 3 =
        // 30.
        pinch(200, 800);
        pinch(200, 800);
        assertEquals(3f, view.currentZoom, 0.001f);
        assertEquals(30f, matrix()[Matrix.MSCALE_X], 0.01f);

        // Shrinking clamps at zoom 1, back to the fitted scale 10.
        pinch(800, 200);
        pinch(800, 200);
        assertEquals(1f, view.currentZoom, 0.001f);
        assertEquals(10f, matrix()[Matrix.MSCALE_X], 0.01f);
        // Pinches must not count as clicks.
        assertFalse(clicked);
    }

    @Test
    public void dragPansOnlyWhileZoomedAndStaysInBounds() {
        // At zoom 1 a drag moves nothing: the icon still fills the width at x 0 and sits centred
        // at y 240.
        drag(-100, -100);
        assertEquals(0f, matrix()[Matrix.MTRANS_X], 0.01f);
        assertEquals(240f, matrix()[Matrix.MTRANS_Y], 0.01f);

        pinch(200, 800);
        // At zoom 3 the content is 1440 px square, wider and taller than the view, so it can pan
        // both ways.
        float content = 480 * view.currentZoom;
        assertTrue(content > 960);
        // A far drag is clamped: x stops at 480 - 1440 = -960 and y at 960 - 1440 = -480.
        drag(-5000, -5000);
        // The zoomed content is pinned to the view's right and bottom edges.
        assertEquals(480 - content, matrix()[Matrix.MTRANS_X], 0.5f);
        assertEquals(960 - content, matrix()[Matrix.MTRANS_Y], 0.5f);
        // The opposite drag clamps both translations to 0.
        drag(5000, 5000);
        assertEquals(0f, matrix()[Matrix.MTRANS_X], 0.5f);
        assertEquals(0f, matrix()[Matrix.MTRANS_Y], 0.5f);
    }

    @Test
    public void doubleTapResetsAndAShortTapClicks() {
        pinch(200, 800);
        drag(-100, -100);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The click comes on the first tap's up, without waiting for a possible second tap.
        assertTrue(clicked);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);

        // The second tap resets to the fitted state: zoom 1, scale 10, x 0, y 240.
        assertEquals(1f, view.currentZoom, 0.001f);
        float[] values = matrix();
        assertEquals(10f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(240f, values[Matrix.MTRANS_Y], 0.001f);
    }
}
