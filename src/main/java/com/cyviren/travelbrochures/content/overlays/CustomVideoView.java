/*
 * Extends VideoView so each start is first reported to the MediaPlaybackManager, and so start and
 * pause also notify an optional listener. The view registers with the manager only while it is
 * attached to a window.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;

import javax.inject.Inject;

/**
 * A VideoView that takes part in the MediaPlaybackManager (starting it pauses other media) and tells
 * a listener when it starts or pauses.
 */
public class CustomVideoView extends VideoView implements MediaPlaybackManager.Playable
{
    public interface PlaybackListener
    {
        /**
         * Called after the underlying start or pause, with playing true for start and false for
         * pause.
         */
        void onPlaybackStateChanged(CustomVideoView view, boolean playing);
    }

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    private PlaybackListener _playbackListener = null;

    public CustomVideoView(Context context)
    {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public void setPlaybackListener(PlaybackListener listener)
    {
        _playbackListener = listener;
    }

    @Override
    public void start()
    {
        // The manager is told before playback begins, so it can act on other media first.
        _mediaPlaybackManager.onPlaybackStarted(this);
        super.start();
        if (_playbackListener != null)
        {
            _playbackListener.onPlaybackStateChanged(this, true);
        }
    }

    @Override
    public void pause()
    {
        super.pause();
        if (_playbackListener != null)
        {
            _playbackListener.onPlaybackStateChanged(this, false);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached to a window, and onDetachedFromWindow
        // undoes it.
        _mediaPlaybackManager.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        _mediaPlaybackManager.unregister(this);
        super.onDetachedFromWindow();
    }
}
