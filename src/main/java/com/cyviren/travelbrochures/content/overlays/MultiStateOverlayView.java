/*
 * Shows one of several named states, each built as a FrameLayout holding that state's child
 * overlay views. States are stored as parallel lists of ids and layers, in the order that
 * states.values() returns them. goToState, next and previous, a tap, or the slideshow animator all
 * go through step() and showState(). These crossfade when the overlay allows it. The initial state
 * is shown without animation at build time and again on stop().
 */
package com.cyviren.travelbrochures.content.overlays;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.articlemodel.MultiStateOverlay;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A slideshow: one state shows at a time, each state a layer of child overlays. States change by
 * button actions, by playing (one state per interval), or by a tap when tapToPlayPause is set.
 */
public class MultiStateOverlayView extends CrossfadeOverlayView<MultiStateOverlay> implements IOverlayView.Stateful, IOverlayView.Playable, HasOnGestureListener
{
    @Inject
    SlideshowAnimator _slideshowAnimator;

    /**
     * Parallel to _stateLayers: the id at an index names the layer at the same index.
     */
    private final List<String> _stateIds = new ArrayList<String>();
    private final List<FrameLayout> _stateLayers = new ArrayList<FrameLayout>();
    /**
     * -1 until the first showState, so the first call is never skipped as a repeat.
     */
    private int _currentIndex = -1;
    private boolean _autoStarted = false;

    public MultiStateOverlayView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        if (overlay.states != null)
        {
            for (MultiStateOverlay.State state : overlay.states.values())
            {
                FrameLayout layer = new FrameLayout(getContext());
                if (state.children != null)
                {
                    for (Overlay child : state.children)
                    {
                        // A child whose view cannot be created is skipped, leaving the layer with
                        // fewer children.
                        IOverlayView<?> childView = createChildOverlayView(child);
                        if (childView != null)
                        {
                            layer.addView(childView.getView());
                        }
                    }
                }
                _stateIds.add(state.id);
                _stateLayers.add(layer);
            }
        }
        // An initialStateId that matches no state gives -1 from indexOf, and Math.max turns it
        // into 0, the first state.
        int initial = overlay.initialStateId != null ? _stateIds.indexOf(overlay.initialStateId) : 0;
        showState(Math.max(0, initial), false);
    }

    public String getCurrentStateId()
    {
        // Null before any state is shown, which happens only when there are no states.
        return _currentIndex >= 0 ? _stateIds.get(_currentIndex) : null;
    }

    private void showState(int index, boolean animate)
    {
        // Invalid indexes, such as -1 from an unknown id in goToState, and the current state are
        // ignored.
        if (index < 0 || index >= _stateLayers.size() || index == _currentIndex)
        {
            return;
        }
        _currentIndex = index;
        FrameLayout layer = _stateLayers.get(index);
        // The change is animated only when both the caller asks for it and the overlay has
        // crossfade set; initial and stop changes never animate.
        if (animate && _overlay.crossfade)
        {
            crossfadeTo(layer, CROSSFADE_DURATION_MS);
        }
        else
        {
            showView(layer);
        }
    }

    @Override
    public void goToState(String stateId)
    {
        showState(_stateIds.indexOf(stateId), true);
    }

    @Override
    public void goToNextState()
    {
        step(1);
    }

    @Override
    public void goToPreviousState()
    {
        step(-1);
    }

    /**
     * @return false when the end was reached and the overlay does not loop
     */
    private boolean step(int delta)
    {
        int count = _stateLayers.size();
        if (count == 0)
        {
            return false;
        }
        // Wrapping example: with 3 states, next from index 2 gives 3, and (3+3)%3 is 0. Previous
        // from index 0 gives -1, and (-1+3)%3 is 2.
        int next = _currentIndex + delta;
        if (next >= count || next < 0)
        {
            if (!_overlay.loop)
            {
                return false;
            }
            next = (next + count) % count;
        }
        showState(next, true);
        return true;
    }

    @Override
    public void play()
    {
        startSlideshow(0);
    }

    private void startSlideshow(long initialDelayMs)
    {
        // interval is in seconds, so 2.5 gives 2500 ms. The value is clamped to at least 1 ms so a
        // zero interval cannot spin.
        long interval = Math.max(1L, Math.round(_overlay.interval * 1000));
        _slideshowAnimator.start(new SlideshowAnimator.StepListener()
        {
            @Override
            public boolean onStep()
            {
                return step(1);
            }
        }, initialDelayMs + interval, interval);
    }

    @Override
    public void pause()
    {
        _slideshowAnimator.stop();
    }

    @Override
    public void togglePlayback()
    {
        if (_slideshowAnimator.isRunning())
        {
            pause();
        }
        else
        {
            play();
        }
    }

    @Override
    public void stop()
    {
        _slideshowAnimator.stop();
        // Stopping returns to the initial state, falling back to the first state, without a
        // crossfade.
        int initial = _overlay.initialStateId != null ? _stateIds.indexOf(_overlay.initialStateId) : 0;
        showState(Math.max(0, initial), false);
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        if (visible && _overlay.autoStart && !_autoStarted)
        {
            _autoStarted = true;
            // autoStartDelay is in seconds and is added before the first interval.
            startSlideshow(Math.round(_overlay.autoStartDelay * 1000));
        }
        else if (!visible)
        {
            // Hiding stops the slideshow and re-arms autoStart for the next time the view is
            // shown.
            _slideshowAnimator.stop();
            _autoStarted = false;
        }
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true only when tapToPlayPause is set lets the tap reach
            // onSingleTapConfirmed; otherwise the touch passes on.
            return _overlay.tapToPlayPause;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (_overlay.tapToPlayPause)
            {
                togglePlayback();
                return true;
            }
            return false;
        }
    };

    @Override
    public void destroy()
    {
        _slideshowAnimator.stop();
        super.destroy();
    }
}
