/*
 * Plays a sequence of image frames. One asset view is made per asset, and only the current frame
 * is shown. A SlideshowAnimator calls step() at a fixed interval; each step moves one frame
 * forward, or back when playInReverse is set. At the end it either wraps around or stops,
 * depending on loop. Playback starts from button actions, from a tap, or automatically once each
 * time the view becomes visible.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.view.MotionEvent;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.ImageSequenceOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.content.AssetView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An image sequence played at fps frames per second (backwards with playInReverse), or toggled by a
 * tap when tapToPlayPause is set. Every frame has its own asset view; the current one is shown.
 */
public class ImageSequenceOverlayView extends CrossfadeOverlayView<ImageSequenceOverlay> implements IOverlayView.Playable, HasOnGestureListener
{
    @Inject
    SlideshowAnimator _slideshowAnimator;

    private final List<AssetView> _frames = new ArrayList<AssetView>();
    /**
     * -1 means no frame is shown yet, so the first showFrame call always goes through.
     */
    private int _currentFrame = -1;
    /**
     * Set when autoStart fires and cleared when the view is hidden, so autoStart runs once per
     * visible period.
     */
    private boolean _autoStarted = false;

    public ImageSequenceOverlayView(CollectionContext context, DynamicContentContext contentContext, ImageSequenceOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);
        if (overlay.assets != null)
        {
            for (Asset asset : overlay.assets)
            {
                _frames.add(createAssetView(asset));
            }
        }
        // A reverse sequence starts on its last frame. With no frames, the index is -1 or 0 and
        // showFrame ignores it.
        showFrame(overlay.playInReverse ? _frames.size() - 1 : 0);
    }

    private void showFrame(int index)
    {
        // Out-of-range indexes and the frame already shown are ignored, so stop() and an empty
        // list are harmless.
        if (index < 0 || index >= _frames.size() || index == _currentFrame)
        {
            return;
        }
        _currentFrame = index;
        showView(_frames.get(index));
    }

    /**
     * Returns false when there are no frames, or when the end is reached and loop is off; this
     * makes the animator stop. With loop on, the index wraps. For example, 3 frames in reverse
     * from frame 0 gives -1, and (-1+3)%3 is 2.
     */
    private boolean step()
    {
        int count = _frames.size();
        if (count == 0)
        {
            return false;
        }
        int next = _currentFrame + (_overlay.playInReverse ? -1 : 1);
        if (next >= count || next < 0)
        {
            if (!_overlay.loop)
            {
                return false;
            }
            next = (next + count) % count;
        }
        showFrame(next);
        return true;
    }

    private void start(long initialDelayMs)
    {
        // fps is frames per second, so 10 fps gives a 100 ms interval. A zero or negative fps
        // falls back to 100 ms.
        long interval = _overlay.fps > 0 ? Math.round(1000 / _overlay.fps) : 100;
        _slideshowAnimator.start(new SlideshowAnimator.StepListener()
        {
            @Override
            public boolean onStep()
            {
                return step();
            }
        }, initialDelayMs, interval);
    }

    @Override
    public void play()
    {
        // With no initial delay, the first step runs at once, so playing advances a frame
        // immediately.
        start(0);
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
        // Stopping rewinds to the starting frame: the first frame, or the last one when reversed.
        showFrame(_overlay.playInReverse ? _frames.size() - 1 : 0);
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        if (visible && _overlay.autoStart && !_autoStarted)
        {
            _autoStarted = true;
            // autoStartDelay is in seconds, so 1.5 gives a 1500 ms delay.
            start(Math.round(_overlay.autoStartDelay * 1000));
        }
        else if (!visible)
        {
            // Hiding stops playback and re-arms autoStart for the next time the view is shown.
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
            // Claiming the down event only when tapToPlayPause is set lets the tap reach
            // onSingleTapConfirmed; otherwise the touch is left to others.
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
        // The animator is stopped first, so no step runs against a destroyed view.
        _slideshowAnimator.stop();
        super.destroy();
    }
}
