/*
 * Keeps one current child and swaps it for another, either at once or by fading the new child in
 * on top of the old one. Only one crossfade runs at a time: starting another ends the running one
 * first. A removed view gets its alpha set back to 1, so it can be shown again.
 */
package com.cyviren.travelbrochures.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.content.overlays.AnimatorSetFactory;

import javax.inject.Inject;

/**
 * Shows one child at a time and crossfades from the shown child to the next.
 */
public class CrossfadeView extends FrameLayout
{
    @Inject
    AnimatorSetFactory _animatorSetFactory;

    /**
     * The child that is shown or fading in; the old child stays attached until its fade ends.
     */
    private View _currentView = null;
    /**
     * The crossfade in progress, or null.
     */
    private AnimatorSet _runningAnimation = null;

    public CrossfadeView(Context context)
    {
        this(context, null);
    }

    public CrossfadeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public View getCurrentView()
    {
        return _currentView;
    }

    /**
     * Shows the view at once, removing the one shown before.
     */
    public void showView(View view)
    {
        // A zero duration takes the immediate path of crossfadeTo.
        crossfadeTo(view, 0);
    }

    /**
     * Fades the view in over the shown one, then removes the old one. A running crossfade ends first.
     */
    public void crossfadeTo(final View view, long durationMs)
    {
        if (view == _currentView)
        {
            return;
        }
        if (_runningAnimation != null)
        {
            // end() jumps to the final state and runs the listener, which removes that crossfade's
            // old view before the new swap starts.
            _runningAnimation.end();
        }
        final View oldView = _currentView;
        _currentView = view;
        // A view that is already a child is not added a second time.
        if (view != null && view.getParent() != this)
        {
            addView(view);
        }
        // With no duration, or nothing to fade from or to, the swap happens at once.
        if (durationMs <= 0 || oldView == null || view == null)
        {
            if (oldView != null)
            {
                removeView(oldView);
                oldView.setAlpha(1.0f);
            }
            if (view != null)
            {
                view.setAlpha(1.0f);
            }
            return;
        }
        view.setAlpha(0.0f);
        // No fade-out target is passed, only the fade-in of the new view.
        final AnimatorSet animation = _animatorSetFactory.createCrossfade(null, view, durationMs);
        animation.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator a)
            {
                // The check stops an older crossfade from clearing the reference to a newer one.
                if (_runningAnimation == animation)
                {
                    _runningAnimation = null;
                }
                removeView(oldView);
                oldView.setAlpha(1.0f);
            }
        });
        _runningAnimation = animation;
        animation.start();
    }
}
