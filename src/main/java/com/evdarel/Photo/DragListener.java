/*
 * Callback receiving a drag's movement as horizontal and vertical deltas.
 */
package com.evdarel.Photo;

public interface DragListener {
    void onDrag(float dx, float dy);
}
