package com.cyviren.travelbrochures.collectionview.gesture;

import android.view.GestureDetector;

/**
 * A view that takes double taps from DpsGestureListener.
 */
public interface HasOnDoubleTapListener {
    GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
