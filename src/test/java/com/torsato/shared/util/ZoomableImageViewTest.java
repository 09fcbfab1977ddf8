/*
 * Feeds built MotionEvents straight to a ZoomableImageView laid out at 200 by 100. Pinches keep
 * its scale between 1 and 5. Single-finger drags keep its translation within the part of the
 * zoomed image that overflows the view, and zooming back to 1 centres it again.
 */
package com.torsato.shared.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {

    /** One event with a pointer at each (x, y) pair. */
    private static void touch(ZoomableImageView view, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids are always 0 and 1, and the pointer count is taken from coords, so a
        // one-finger event uses only id 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers moving from 2 * from to 2 * to apart, or one moving 50 steps of (dx, dy). */
    private static void gesture(ZoomableImageView view, int from, int to, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The fingers sit 2 × d apart for d from "from" up to but not including "to"; from equal
        // to to gives no pinch. The drag loop then runs only when dx is not zero.
        for (int d = from; d != to; d += (to > from) ? 1 : -1) {
            touch(view, MotionEvent.ACTION_MOVE, 50 - d, 50, 50 + d, 50);
        }
        for (int i = 1; i <= 50 && dx != 0; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 50 + i * dx, 50 + i * dy);
        }
    }

    @Test
    public void zoomStaysBetweenOneAndFiveAndPanWithinTheZoomedImage() {
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        gesture(view, 0, 0, 20, 20);
        // At scale 1 nothing overflows the view, so a drag of 1000 by 1000 leaves no translation.
        assertEquals(0f, view.getTranslationX() + view.getTranslationY(), 0f);

        // The spread grows from 10 to 298 pixels, which is far more than 5 times, so the scale
        // stops at 5.
        gesture(view, 5, 150, 0, 0);
        assertEquals(5f, view.getScaleX(), 0f);
        assertEquals(5f, view.getScaleY(), 0f);
        // The image, 5 times the view, moves at most its overflow on each side: 2 view sizes.
        gesture(view, 0, 0, 40, -40);
        // At scale 5 the image is 1000 by 500, overflowing by 800 by 400, which is 400 and 200 on
        // each side. A drag of 40 × 50 = 2000 stops there.
        assertEquals(400f, view.getTranslationX(), 0.01f);
        assertEquals(-200f, view.getTranslationY(), 0.01f);
        gesture(view, 0, 0, -40, 40);
        assertEquals(-400f, view.getTranslationX(), 0.01f);
        assertEquals(200f, view.getTranslationY(), 0.01f);

        // Narrowing the spread from 300 to 12 pixels brings the scale back down to 1, and the
        // translation returns to 0.
        gesture(view, 150, 5, 0, 0);
        assertEquals(1f, view.getScaleX(), 0f);
        assertEquals(0f, view.getTranslationX(), 0f);
    }
}
