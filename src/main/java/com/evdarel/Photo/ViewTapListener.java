/*
 * Callback for a tap on any view, with position relative to its size.
 */
package com.evdarel.Photo;

import android.view.View;

public interface ViewTapListener {
    void onViewTap(View view, float xRelativeToWidth, float yRelativeToHeight);
}
