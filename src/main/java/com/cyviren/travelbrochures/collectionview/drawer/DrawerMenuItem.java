package com.cyviren.travelbrochures.collectionview.drawer;

/**
 * One row of the drawer list. For COLLECTION_ELEMENT rows, extra holds the CollectionElement.
 */
public class DrawerMenuItem {
    public enum Type {
        COLLECTION_ELEMENT,
        SETTINGS,
        SIGN_IN,
        TEST_ACTIVITY
    }

    public final Type type;
    public final String title;
    public final Object extra;

    public DrawerMenuItem(Type type, String title, Object extra) {
        this.type = type;
        this.title = title;
        this.extra = extra;
    }
}
