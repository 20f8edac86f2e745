/*
 * Callback told only which image view was tapped, without any coordinates.
 */
package com.evdarel.Photo;

import android.widget.ImageView;

public interface ImageTapListener {
    void onImageTap(ImageView imageView);
}
