/*
 * Turns raw touch events into pan, pinch-scale and fling callbacks on a TransformListener. Each
 * event goes first to a ScaleGestureDetector, which reports pinch factors, then to handleTouch,
 * which follows one active pointer. Movement counts as a drag only once it passes the touch slop;
 * each drag step is then reported as a translation, and a release fast enough is reported as a
 * fling. The pointer id and index, last position and velocity tracker carry over between events,
 * so events must arrive in order from down through up or cancel.
 */
package com.evdarel.Photo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureDetector {
    private VelocityTracker velocityTracker;
    private TransformListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * -1 means no pointer is being tracked. activePointerIndex is recomputed from this id after
     * every event.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    /**
     * Both thresholds come from ViewConfiguration in pixels scaled for the device's density.
     */
    private final float minimumFlingVelocity;
    private final float touchSlop;
    private float lastX,lastY;
    private boolean dragging;

    TouchGestureDetector(Context context, TransformListener transformListener){
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        this.listener = transformListener;

        final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // A NaN or infinite factor is dropped so the listener never receives one.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                // A factor above 1 means the fingers spread apart, below 1 that they pinch
                // together, and exactly 1 that the span did not change.
                if (scaleFactor >= 0) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {}
        };

        this.scaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);
    }

    /**
     * The stored index can be out of range for this event. In that case the first pointer's
     * coordinates are used instead of an exception escaping.
     */
    private float getActiveX(MotionEvent event){
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }
    private float getActiveY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean handleTouch(MotionEvent event) {
        // Masking strips the pointer-index bits, so multi-touch actions such as ACTION_POINTER_UP
        // match their constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if(null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(event);
                float y = getActiveY(event);
                float dx = x - lastX, dy = y - lastY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    // Once dragging, each move reports only the step since the previous one, then
                    // advances lastX and lastY to the new point.
                    listener.onTranslate(dx, dy);
                    lastX = x;
                    lastY = y;
                    if(null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                if(null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;

                if (dragging) {
                    if(null != velocityTracker) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);
                        velocityTracker.addMovement(event);
                        // A unit of 1000 gives velocities in pixels per second, the same unit as
                        // minimumFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                        // Only the faster axis has to pass. With a minimum of 150, vX 40 and vY
                        // 300 still count as a fling.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                            // The listener gets the release point and the velocity with both axes
                            // negated.
                            listener.onTransform(lastX, lastY,-vX, -vY);
                        }
                    }
                }

                // The tracker is recycled on every release, with or without a fling, and a new one
                // is obtained on the next ACTION_DOWN.
                if(null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = PointerUtils.getPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers. lastX and lastY jump to that finger so the next move does not
                    // report a large jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // Pointer indexes shift as fingers go down and up, so the index is looked up again from
        // the id. If the id is absent, findPointerIndex returns -1, and getActiveX and getActiveY
        // fall back to the first pointer.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isDragging(){
        return dragging;
    }

    /**
     * The scale detector sees every event, even during a drag. An IllegalArgumentException from
     * either detector, which MotionEvent can throw for a bad pointer index, is swallowed, and the
     * event is still reported as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            scaleDetector.onTouchEvent(event);
            return handleTouch(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * True while the scale detector is in the middle of a pinch.
     */
    public boolean isScaling(){
        return  scaleDetector.isInProgress();
    }
}
