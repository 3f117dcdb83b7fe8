/*
 * Implements all five Transition.TransitionListener callbacks as no-ops, so an anonymous subclass
 * can override just one, such as onTransitionEnd, without stubbing the other four.
 */
package com.cyviren.travelbrochures.transition;

import android.transition.Transition;

/**
 * Transition listener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class SimpleTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
