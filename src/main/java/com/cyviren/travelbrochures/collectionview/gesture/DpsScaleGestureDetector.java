package com.cyviren.travelbrochures.collectionview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Scale detector that reports to the shared DpsGestureListener.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {

    public DpsScaleGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
    }
}
