/*
 * Touch handling that layers a pinch-scale detector over the platform gesture detector and exposes
 * two flags to callers: whether a pointer is down, and whether a two-finger scale is or just was
 * under way. onTouchEvent feeds each event to the scale detector first, then to the base detector
 * unless scaling, and updates the flags on down, up and cancel. A main-thread Handler clears the
 * scaling flag shortly after the finger lifts.
 */
package com.cyviren.travelbrochures.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsGestureDetector extends GestureDetector {

    private DpsScaleGestureDetector _scaleGestureDetector;
    private DpsGestureListener _gestureListener;
    private boolean _dpsHandlingPointer = false;
    private boolean _isScaling = false;

    /**
     * Backed by a WeakHashMap, so a view is dropped once nothing else references it.
     */
    private final Set<View> _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    // shared so that a pending reset can be cancelled by a later event
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }
        // Long press is turned off, so holding a finger still produces no long-press callback.
        this.setIsLongpressEnabled(false);
        _gestureListener = listener;
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
	// the scale detector sees every event; the base detector only sees events outside a two-finger scale
	boolean didConsume = false;
	_scaleGestureDetector.onTouchEvent(motionEvent);

	// Scaling is claimed only with exactly two pointers; with a third finger, events go back to
	// the base detector.
	if (_scaleGestureDetector.isInProgress() && motionEvent.getPointerCount() == 2) {
	    _isScaling = true;
	    didConsume = true;
	}
	else {
	    didConsume |= super.onTouchEvent(motionEvent);
	}

	int action = motionEvent.getActionMasked();

	if (action == MotionEvent.ACTION_DOWN) { //  down event
	    _dpsHandlingPointer = true;
	    _isScaling = false;
	    // Cancelling here stops a reset queued by the previous gesture's up from clearing the flag
	    // in the middle of this new gesture.
	    _uiHandler.removeCallbacks(_resetIsScaling);
	}
	else if (action == MotionEvent.ACTION_UP) { // up event
		didConsume |= _gestureListener.onUp(motionEvent);
	    _dpsHandlingPointer = false;
	    // _isScaling stays true for 100 ms after the last finger lifts, so code reacting to the up
	    // or a following fling can still tell the gesture was a scale.
	    _uiHandler.postDelayed(_resetIsScaling, 100);
	}
	else if (action == MotionEvent.ACTION_CANCEL) {
	    // Cancel posts no reset, so _isScaling keeps its value until the next down.
	    _dpsHandlingPointer = false;
	}

	return didConsume;
    }

    public boolean isDpsHandlingPointer()
    {
	return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean value)
    {
	_dpsHandlingPointer = value;
    }

    public boolean isScaling()
    {
	return _isScaling;
    }

    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            _isScaling = false;
        }
    };

    public void addViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(view);
        }
    }

    public void removeViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(view);
        }
    }
    
    /**
     * Empties the tracked views and lets the listener reset its own state; the flags here keep
     * their values.
     */
    public void reset() {
    	_viewsInMotion.clear();
    	_gestureListener.reset();
    	
    }

}
