package com.cyviren.travelbrochures.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import javax.inject.Inject;
import javax.inject.Singleton;

/** View tree helpers. */
@Singleton
public class ViewUtils {
    @Inject
    public ViewUtils() {
    }

    /** Adds the view to the parent, first taking it out of any other parent. */
    public void addView(ViewGroup parent, View view) {
        ViewParent oldParent = view.getParent();
        if (oldParent == parent) {
            return;
        }
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(view);
        }
        parent.addView(view);
    }

    public boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
