/*
 * Callback receiving a RectF view rectangle through onMatrixChanged.
 */
package com.evdarel.Photo;

import android.graphics.RectF;

public interface RectChangeListener {

    void onMatrixChanged(RectF viewRect);
}
