/*
 * Callback receiving a scale factor and the pivot point's coordinates.
 */
package com.evdarel.Photo;

public interface ScaleListener {
    void onScale(float scale, float px, float py);
}
