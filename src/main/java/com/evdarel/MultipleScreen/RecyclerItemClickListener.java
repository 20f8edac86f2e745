/*
 * Turns single taps on a RecyclerView's rows into onItemClick callbacks that carry the row's view
 * and adapter position. It only watches events in onInterceptTouchEvent and never consumes them,
 * so scrolling and child views still get every event. The GestureDetector decides which event
 * completes a tap.
 */
package com.evdarel.MultipleScreen;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent report true for the up
                // event of a single tap. That is the signal the intercept check waits for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // All three conditions must hold: a row lies under the touch point, a listener exists, and
        // this event finishes a tap.
        if (childView != null && listener !=null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is
            // being laid out or removed. That value is passed on unchanged.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Because this never intercepts, onTouchEvent below is never called and RecyclerView keeps
        // its normal scrolling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
