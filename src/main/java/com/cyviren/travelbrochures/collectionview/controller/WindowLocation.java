package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;

/**
 * The 9 positions in a collection window. Each has a lifecycle state, a distance from the
 * content in view and a sub priority among the positions at the same distance.
 */
public enum WindowLocation {

    /**
     * Distances are signed: right and down are positive, left and up are negative. Sub priority
     * orders the four positions that share a lifecycle state, for example NEAR_LEFT is distance -1
     * with sub priority 2.
     */
    IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),

    NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR, 1, 0, true),
    NEAR_DOWN( IContentLifecycle.LifecycleState.NEAR, 1, 1, true),
    NEAR_LEFT( IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(   IContentLifecycle.LifecycleState.NEAR, -1, 3, true),

    FAR_RIGHT(IContentLifecycle.LifecycleState.FAR, 2, 0, true),
    FAR_DOWN( IContentLifecycle.LifecycleState.FAR, 2, 1, true),
    FAR_LEFT( IContentLifecycle.LifecycleState.FAR, -2, 2, true),
    FAR_UP(   IContentLifecycle.LifecycleState.FAR, -2, 3, true);

    private final IContentLifecycle.LifecycleState _initialState;

    /**
     * Enum constants are single shared instances, so setLifecycleState and setEnabled change this
     * value for every user in the process.
     */
    private IContentLifecycle.LifecycleState _state;

    // The signed distance from this position to that of the content currently in view.
    // In view == 0
    // Next to the right or below == 1, next to the left or above == -1
    // One further out == 2 or -2
    private final int                        _distanceFromCenter;
    private final int                        _subPriorityWithinWindow;

    /**
     * Volatile so a change made on one thread is seen by reads on other threads.
     */
    private volatile boolean                 _enabled;

    WindowLocation(IContentLifecycle.LifecycleState state, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled) {
        _initialState = state;
        _state = state;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _state;
    }

    public void setLifecycleState(IContentLifecycle.LifecycleState state) {
        _state = state;
    }

    public int getDistanceFromInView() {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(final boolean enable) {
        _enabled = enable;
    }

    /**
     * Restores only the lifecycle state given at construction; _enabled keeps whatever value was
     * last set.
     */
    public void reset() {
        _state = _initialState;
    }
}
