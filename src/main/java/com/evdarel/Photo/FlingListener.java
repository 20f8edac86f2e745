/*
 * Callback for a fling between two touch events, with both velocities.
 */
package com.evdarel.Photo;

import android.view.MotionEvent;

public interface FlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
