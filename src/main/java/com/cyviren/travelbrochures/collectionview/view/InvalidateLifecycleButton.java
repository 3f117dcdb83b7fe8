package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Developer button for the content lifecycle. It has no behaviour of its own yet.
 */
public class InvalidateLifecycleButton extends Button {

    public InvalidateLifecycleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
