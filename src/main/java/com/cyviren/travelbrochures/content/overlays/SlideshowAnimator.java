/*
 * Runs a repeating step on the main looper. start() replaces any current run: it clears the
 * pending step, stores the listener and interval, then posts the first step after the delay. Each
 * run calls the listener and posts itself again while the listener returns true and is still the
 * current one.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

/**
 * Calls a step listener on the UI thread at a fixed interval, after an initial delay, until stopped
 * or until the listener returns false.
 */
public class SlideshowAnimator
{
    public interface StepListener
    {
        /**
         * @return false to stop
         */
        boolean onStep();
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private StepListener _listener = null;
    /**
     * Clamped to at least 1 ms in start(), so a zero or negative interval never reposts with no
     * delay.
     */
    private long _intervalMs = 0;

    @Inject
    public SlideshowAnimator()
    {
    }

    public void start(StepListener listener, long initialDelayMs, long intervalMs)
    {
        // Clears any pending step from an earlier start, so only one chain of steps is ever
        // queued.
        stop();
        _listener = listener;
        _intervalMs = Math.max(1, intervalMs);
        _handler.postDelayed(_step, Math.max(0, initialDelayMs));
    }

    public void stop()
    {
        _handler.removeCallbacks(_step);
        _listener = null;
    }

    public boolean isRunning()
    {
        // Running means a listener is set; it becomes false after stop() or when a step returns
        // false.
        return _listener != null;
    }

    private final Runnable _step = new Runnable()
    {
        @Override
        public void run()
        {
            StepListener listener = _listener;
            if (listener == null)
            {
                return;
            }
            if (listener.onStep())
            {
                // The listener may have called stop() or start() during onStep. The identity check
                // keeps a replaced listener from being rescheduled or cleared.
                if (_listener == listener)
                {
                    _handler.postDelayed(this, _intervalMs);
                }
            }
            else if (_listener == listener)
            {
                _listener = null;
            }
        }
    };
}
