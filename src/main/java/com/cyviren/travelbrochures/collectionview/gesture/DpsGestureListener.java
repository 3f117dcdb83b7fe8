package com.cyviren.travelbrochures.collectionview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Routes the gestures found by DpsGestureDetector to the views under the pointer. On a down event
 * the views implementing HasOnGestureListener / HasOnDoubleTapListener under the pointer are
 * collected, deepest first. The external listener (the activity) sees the down first; otherwise
 * the deepest view that consumes the down becomes the target of the gesture. Taps the target does
 * not consume go to the external listener.
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private WeakReference<View> _root = new WeakReference<>(null);
    private OnGestureListener _externalListener = null;

    private final List<OnGestureListener> _listenersUnderPointer = new ArrayList<>();
    private final List<GestureDetector.OnDoubleTapListener> _doubleTapListenersUnderPointer = new ArrayList<>();
    private OnGestureListener _target = null;

    @Inject
    public DpsGestureListener() {
    }

    public synchronized void setRoot(View root) {
        _root = new WeakReference<>(root);
    }

    public synchronized void setExternalOnGestureListener(OnGestureListener listener) {
        _externalListener = listener;
    }

    public synchronized void reset() {
        _listenersUnderPointer.clear();
        _doubleTapListenersUnderPointer.clear();
        _target = null;
    }

    private void collectListeners(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect bounds = new Rect();
        if (!view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Topmost children are drawn last, so they are visited first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                collectListeners(group.getChildAt(i), x, y);
            }
        }
        if (view instanceof HasOnGestureListener) {
            OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
            if (listener != null) {
                _listenersUnderPointer.add(listener);
            }
        }
        if (view instanceof HasOnDoubleTapListener) {
            GestureDetector.OnDoubleTapListener listener = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
            if (listener != null) {
                _doubleTapListenersUnderPointer.add(listener);
            }
        }
    }

    @Override
    public synchronized boolean onDown(MotionEvent e) {
        reset();
        View root = _root.get();
        if (root != null) {
            // Global visible rects are in window coordinates: the raw position is moved by the
            // window's position on screen.
            int[] windowLocation = new int[2];
            root.getRootView().getLocationOnScreen(windowLocation);
            collectListeners(root, (int) e.getRawX() - windowLocation[0], (int) e.getRawY() - windowLocation[1]);
        }

        if (_externalListener != null && _externalListener.onDown(e)) {
            _target = _externalListener;
            return true;
        }
        for (OnGestureListener listener : _listenersUnderPointer) {
            if (listener.onDown(e)) {
                _target = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public synchronized boolean onSingleTapUp(MotionEvent e) {
        return _target != null && _target.onSingleTapUp(e);
    }

    @Override
    public synchronized boolean onSingleTapConfirmed(MotionEvent e) {
        if (_target != null && _target != _externalListener && _target.onSingleTapConfirmed(e)) {
            return true;
        }
        return _externalListener != null && _externalListener.onSingleTapConfirmed(e);
    }

    /**
     * Called by DpsGestureDetector on ACTION_UP.
     */
    public synchronized boolean onUp(MotionEvent e) {
        return _target != null && _target.onUp(e);
    }

    @Override
    public synchronized boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Containers scroll themselves; the listeners only get to limit the delta through
        // allowScroll when their container asks.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public synchronized boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : _doubleTapListenersUnderPointer) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : _doubleTapListenersUnderPointer) {
            if (listener.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting the scale lets DpsGestureDetector report it as in progress.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
