/*
 * Drives MainActivity's view with built MotionEvents under Robolectric and checks the pointer list
 * in MainActivity.scene. A finger landing on a sphere adds a TouchPointer with its id and shape
 * index, and moves update it by id whatever the pointer order. Lifts and cancel remove it, and a
 * touch on no shape is not consumed. A second test checks TraceTouch against sphere entry depths
 * computed here.
 */
package edu.stanford.nicd.raytracer;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {
    // Pointer ids[k] at (xy[2k], xy[2k+1]).
    private static MotionEvent ev(int action, int index, int[] ids, float... xy) {
        int n = ids.length;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int k = 0; k < n; k++) {
            p[k] = new PointerProperties();
            p[k].id = ids[k];
            c[k] = new PointerCoords();
            c[k].x = xy[2 * k];
            c[k].y = xy[2 * k + 1];
        }
        // The pointer index goes into the action's index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP name which pointer changed.
        return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void check(TouchPointer p, int id, int shape, float x, float y) {
        assertEquals(id, p.pointerId);
        assertEquals(shape, p.shapeIndex);
        assertEquals(x, p.x, 0);
        assertEquals(y, p.y, 0);
    }

    @Test
    public void pointersFollowFingersOnShapes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        float[][] s = MainActivity.scene.spheres;
        List<TouchPointer> ps = MainActivity.scene.pointers;
        float ax = s[1][0], ay = s[1][1], bx = s[2][0], by = s[2][1];
        int[] one = {7}, ab = {7, 3}, ba = {3, 7}; // pointer order in an event is undefined

        assertTrue(view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, one, ax, ay)));
        assertEquals(1, ps.size());
        check(ps.get(0), 7, 1, ax, ay);

        // Pointer 3 at index 1 lands on sphere 2 and is appended after pointer 7.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN, 1, ab, ax, ay, bx, by));
        assertEquals(2, ps.size());
        check(ps.get(1), 3, 2, bx, by);

        // The ids come in reverse order; pointers are matched by id, not by index, so pointer 7
        // takes the second pair of coordinates.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 0, ba, bx - 6, by + 8, ax + 5, ay - 4));
        assertEquals(2, ps.size());
        check(ps.get(0), 7, 1, ax + 5, ay - 4);
        check(ps.get(1), 3, 2, bx - 6, by + 8);

        // Index 0 now holds pointer 3, so this lift removes pointer 3 and keeps pointer 7.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP, 0, ba, bx - 6, by + 8, ax + 5, ay - 4));
        assertEquals(1, ps.size());
        check(ps.get(0), 7, 1, ax + 5, ay - 4);

        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 0, one, ax + 5, ay - 4));
        assertTrue(ps.isEmpty());

        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, one, s[0][0], s[0][1]));
        check(ps.get(0), 7, 0, s[0][0], s[0][1]);
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_CANCEL, 0, one, s[0][0], s[0][1]));
        assertTrue(ps.isEmpty());

        // (2, 2) misses every sphere, so dispatchTouchEvent returns false and no pointer is added.
        assertFalse(view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, one, 2, 2)));
        assertTrue(ps.isEmpty());
    }

    @Test
    public void traceTouchPicksNearestEntry() {
        Robolectric.buildActivity(MainActivity.class).setup();
        float[] far = MainActivity.scene.spheres[0], near = MainActivity.scene.spheres[2];
        // Midpoint of the centres: inside both.
        float x = (far[0] + near[0]) / 2, y = (far[1] + near[1]) / 2;
        // Both spheres are hit, but the near sphere's entry depth is smaller, so TraceTouch picks
        // index 2.
        assertTrue(entry(near, x, y) < entry(far, x, y)); // NaN if outside
        assertEquals(2, MainActivity.TraceTouch(x, y));
        // At the far sphere's centre, dx = -80 and dy = -70 exceed the near radius 70, so the
        // square root of a negative gives NaN.
        assertTrue(Double.isNaN(entry(near, far[0], far[1])));
        assertEquals(0, MainActivity.TraceTouch(far[0], far[1]));
        assertEquals(-1, MainActivity.TraceTouch(2, 2));
    }

    /**
     * Uses the same entry formula as TraceTouch without its miss test, so a miss yields NaN.
     */
    private static double entry(float[] s, float x, float y) {
        double dx = x - s[0], dy = y - s[1];
        return s[2] - Math.sqrt(s[3] * s[3] - dx * dx - dy * dy);
    }
}
