/*
 * Singleton that hands out a new OverScroller for the given Context on each call, so callers can
 * get scrollers through injection.
 */
package com.cyviren.travelbrochures.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

    @Inject
    public ScrollerFactory() {

    }

    public OverScroller createOverScroller(Context context) {
        return new OverScroller(context);
    }
}
