package com.cyviren.travelbrochures.content.delegates;

import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.signal.Signal;

/**
 * The lifecycle of one piece of content. Its state is set from the slot of the caching window that
 * holds it. It is in view while its element has the focus, and visible while it is in view and
 * nothing blocks its visibility (for example a web view that has not faded in yet).
 */
public interface IContentLifecycle
{
    /**
     * Slots of the caching window, closest first.
     */
    enum LifecycleState
    {
        IN_VIEW,
        NEAR,
        FAR
    }

    LifecycleState getLifecycleState();

    /**
     * @param subPriority the order within the slot's state, lower loads first
     */
    void setLifecycleState(LifecycleState state, int subPriority);

    LoadPriority getLoadPriority();

    void onInView();

    void onExitInView();

    boolean isInView();

    void addVisibilityBlocker(Object blocker);

    void removeVisibilityBlocker(Object blocker);

    boolean isVisible();

    /**
     * Dispatched with this delegate after the state or sub-priority changes.
     */
    Signal<IContentLifecycle> getStateChangedSignal();

    /**
     * Dispatched with the new visibility when isVisible() changes.
     */
    Signal<Boolean> getVisibilityChangedSignal();

    /**
     * Leaves view and drops all blockers; no signal is dispatched afterwards.
     */
    void destroy();
}
