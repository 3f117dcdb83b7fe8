package com.cyviren.travelbrochures.collectionview.gesture;

/**
 * A view that takes gestures from DpsGestureListener.
 */
public interface HasOnGestureListener {
    OnGestureListener getOnGestureListener();
}
