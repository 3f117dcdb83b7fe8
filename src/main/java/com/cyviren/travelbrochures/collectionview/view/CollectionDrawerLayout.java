package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Root of the collection activity (R.layout.activity_collection): the content frame with the
 * toolbar and the collection container, and the drawer.
 */
public class CollectionDrawerLayout extends DrawerLayout {

    public CollectionDrawerLayout(Context context) {
        super(context);
    }

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
