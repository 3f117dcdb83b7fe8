package com.cyviren.travelbrochures.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures that DpsGestureListener routes to the views under the pointer. Each method returns true
 * when the view consumed the gesture.
 */
public interface OnGestureListener {

    /**
     * A scroll or movement delta in pixels.
     */
    class Vector2D {
        public int x;
        public int y;

        public Vector2D(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    boolean onDown(MotionEvent e);

    boolean onSingleTapUp(MotionEvent e);

    boolean onSingleTapConfirmed(MotionEvent e);

    boolean onUp(MotionEvent e);

    /**
     * Returns the part of the scroll delta this listener lets its container perform.
     */
    Vector2D allowScroll(Vector2D scrollDelta);

    /**
     * Consumes nothing and allows every scroll. Also usable as a double-tap listener.
     */
    class SimpleOnGestureListener implements OnGestureListener, GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D scrollDelta) {
            return scrollDelta;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }
}
