package com.evdarel.Photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that pinch-zooms about the fingers' focus and drags the image, through
 * TouchGestureDetector. The scale stays between 1x and 5x of the fitted image.
 */
public class PhotoView extends AppCompatImageView implements TransformListener {
    private static final float MAX_SCALE = 5f;
    private final TouchGestureDetector gestureDetector;
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private float scale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new TouchGestureDetector(context, this);
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) {
            apply();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    @Override
    public void onScale(float factor, float px, float py) {
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(next / scale, next / scale, px, py);
        scale = next;
        apply();
    }

    @Override
    public void onTranslate(float dx, float dy) {
        zoom.postTranslate(dx, dy);
        apply();
    }

    /** A fling ends the drag where the finger left; the image stays there. */
    @Override
    public void onTransform(float currentScale, float currentAngle, float currentX, float currentY) {
    }

    /** The fitted image (centred inside the view) under the user's zoom and drag. */
    private void apply() {
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / getDrawable().getIntrinsicWidth(),
                (float) getHeight() / getDrawable().getIntrinsicHeight());
        shown.setScale(fit, fit);
        shown.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * fit) / 2f,
                (getHeight() - getDrawable().getIntrinsicHeight() * fit) / 2f);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
