/*
 * Feeds synthetic MotionEvents straight into TouchGestureDetector and records what it reports:
 * each onTranslate as a "dx,dy" string and each onTransform as its four floats, with scaling
 * ignored. The tests cover the touch slop before dragging starts, the fling values reported on
 * release, and the handover when the tracked pointer lifts.
 */
package com.evdarel.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The platform's touch slop in pixels; the drag thresholds below are built from it.
     */
    private final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
    private final List<String> calls = new ArrayList<>();
    private final List<float[]> transforms = new ArrayList<>();
    private final TouchGestureDetector detector = new TouchGestureDetector(context, new TransformListener() {
        @Override public void onTransform(float a, float b, float c, float d) { transforms.add(new float[]{a, b, c, d}); }
        @Override public void onTranslate(float dx, float dy) { calls.add(dx + "," + dy); }
        @Override public void onScale(float scale, float px, float py) {}
    });

    private void touch(long time, int action, float x, float y) {
        // A single-pointer event with down time 0; only the event time, action and position vary
        // between calls.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        detector.onTouchEvent(event);
        event.recycle();
    }

    /** A multi-pointer event from (id, x, y) triples. */
    private void pointers(long time, int action, float... idXY) {
        // Each pointer takes three floats, so six values make two pointers, for example id 0 at
        // (108, 100) and id 1 at (300, 300).
        int n = idXY.length / 3;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) idXY[3 * i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        // Meta and button state are 0, x and y precision are 1, and device, edge flags, source and
        // flags are all 0.
        MotionEvent event = MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        detector.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void movesBelowSlopAccumulateUntilSlopThenEveryMoveIsReported() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        // A move one pixel short of the slop reports nothing yet.
        touch(10, MotionEvent.ACTION_MOVE, 100 + slop - 1, 100);
        assertEquals(List.of(), calls);

        // Reaching the slop reports the whole distance so far in one call; each later move then
        // reports only its own delta, here 1 and 2.
        touch(20, MotionEvent.ACTION_MOVE, 100 + slop, 100);
        touch(30, MotionEvent.ACTION_MOVE, 101 + slop, 102);
        assertEquals(List.of(slop + ".0,0.0", "1.0,2.0"), calls);
        assertTrue(detector.isDragging());
    }

    @Test
    public void fastDragReportsNegatedVelocityAtRelease() {
        touch(0, MotionEvent.ACTION_DOWN, 0, 200);
        touch(10, MotionEvent.ACTION_MOVE, 100, 200);
        touch(20, MotionEvent.ACTION_MOVE, 200, 200);
        touch(30, MotionEvent.ACTION_MOVE, 300, 200);
        touch(40, MotionEvent.ACTION_UP, 400, 200);

        assertEquals(1, transforms.size());
        float[] t = transforms.get(0);
        // The first two values are the release position.
        assertEquals(400f, t[0], 0f);
        assertEquals(200f, t[1], 0f);
        // 100 px per 10 ms to the right is 10000 px/s, reported negated.
        assertEquals(-10000f, t[2], 1f);
        // With no vertical movement, the vertical velocity is zero.
        assertEquals(0f, t[3], 0f);
    }

    @Test
    public void slowDragReportsNoFling() {
        // 0.5 px per 20 ms is 25 px/s, below the minimum fling velocity.
        int steps = 4 * slop;
        // A slop of s gives 4s moves of half a pixel each. Dragging starts at move 2s, when the
        // total reaches s, and moves 2s through 4s report, so s = 8 gives 32 moves and 17
        // translations. The release adds none.
        touch(0, MotionEvent.ACTION_DOWN, 0, 0);
        for (int k = 1; k <= steps; k++) {
            touch(20L * k, MotionEvent.ACTION_MOVE, 0, 0.5f * k);
        }
        touch(20L * steps + 20, MotionEvent.ACTION_UP, 0, 0.5f * steps + 0.5f);

        assertEquals(steps - 2 * slop + 1, calls.size()); // dragging from 2*slop half-steps on
        assertEquals(List.of(), transforms);
    }

    @Test
    public void liftingActivePointerSwitchesToOtherWithoutJump() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(10, MotionEvent.ACTION_MOVE, 100 + slop, 100);
        // Puts pointer index 1 into the action, so the event is a second finger going down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pointers(20, MotionEvent.ACTION_POINTER_DOWN | second, 0, 100 + slop, 100, 1, 300, 300);
        // Pointer index 0 (id 0, the active one) lifts; id 1 remains.
        pointers(30, MotionEvent.ACTION_POINTER_UP, 0, 100 + slop, 100, 1, 300, 300);
        // Only the moves after the handover are checked.
        calls.clear();

        // Pointer 1 moves from (300, 300) to (305, 302); the delta is taken from its own last
        // position, not from pointer 0's, so no jump appears.
        pointers(40, MotionEvent.ACTION_MOVE, 1, 305, 302);
        assertEquals(List.of("5.0,2.0"), calls);
    }
}
