package com.cyviren.travelbrochures.collectionview.gesture;

/**
 * Lets content count as visible while its view is not (for example during a transition).
 */
public interface VisibilityOverrider {
    boolean actingVisible();
}
