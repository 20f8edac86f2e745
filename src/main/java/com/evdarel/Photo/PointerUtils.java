package com.evdarel.Photo;

import android.view.MotionEvent;

class PointerUtils {

    /** The index of the pointer that went up or down in a packed ACTION_POINTER_* action. */
    static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
