/*
 * Package-private callback for full transform state plus separate translate and scale updates.
 */
package com.evdarel.Photo;

interface TransformListener {

    void onTransform(float currentScale, float currentAngle, float currentX, float currentY);

    void onTranslate(float dx, float dy);

    void onScale(float scale, float px, float py);
}
