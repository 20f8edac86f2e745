/*
 * Callback for an image view tap, with position relative to width and height.
 */
package com.evdarel.Photo;

import android.widget.ImageView;

public interface ImageTapCoordsListener {
    void onImageTapAt(ImageView imageView, float xRelativeToWidth, float yRelativeToHeight);
}
