/*
 * Wraps a video view, optional inline controls and a poster image in one container. play() either
 * starts inline playback or opens the full-screen activity. Player callbacks keep the poster, the
 * controls and the view model's playing flag and position in step. The saved position is used to
 * resume on the next play, after returning from full screen, and after the view is destroyed and
 * rebuilt. A tracker records starts and stops, flagging starts triggered by autoStart.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.VideoOverlayTracker;
import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.collectionview.model.AbstractContentViewModel;
import com.cyviren.travelbrochures.collectionview.model.VideoOverlayViewModel;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.utils.MediaUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * A video overlay. It plays inline, with optional controls, or (when playInline is off) full screen
 * in FullscreenVideoActivity. The poster image shows until playback starts. The position is kept in
 * the overlay's VideoOverlayViewModel, so it survives the view being rebuilt.
 */
public class VideoOverlayView extends CrossfadeOverlayView<VideoOverlay> implements IOverlayView.Playable, HasOnGestureListener
{
    @Inject
    ViewFactory _viewFactory;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    MediaUtils _mediaUtils;

    private final FrameLayout _container;
    private final CustomVideoView _videoView;
    private final CustomVideoControls _controls;
    private final AssetView _posterView;
    private final VideoOverlayViewModel _viewModel;
    /**
     * True once the player has reported prepared. Positions are read from the player only then;
     * otherwise the view model's saved value is used.
     */
    private boolean _prepared = false;
    private boolean _autoStarted = false;
    private final VideoOverlayTracker _tracker;
    /**
     * Set just before an autoStart play, so the tracker can tell an automatic start from one the
     * reader triggered.
     */
    private boolean _autoplaying = false;

    public VideoOverlayView(CollectionContext context, DynamicContentContext contentContext, VideoOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        AbstractContentViewModel<?> model = context.getOverlay(context, contentContext, overlay);
        // When the context returns no VideoOverlayViewModel, positions are not kept and every play
        // starts from 0.
        _viewModel = model instanceof VideoOverlayViewModel ? (VideoOverlayViewModel) model : null;
        // The tracker is given the article only when the dynamic content is an Article, otherwise
        // null.
        _tracker = new VideoOverlayTracker(overlay,
                contentContext.getDynamicContent() instanceof Article ? (Article) contentContext.getDynamicContent() : null,
                contentContext.getCollectionElement());

        _container = new FrameLayout(getContext());
        _viewFactory.inflateVideoOverlayView(getContext(), _container);
        _videoView = (CustomVideoView) _container.findViewById(R.id.video_overlay_video_view);
        // Controls are built only for inline playback with showControls set; in every other case
        // _controls is null and each use is guarded.
        if (overlay.showControls && overlay.playInline)
        {
            _viewFactory.inflateVideoControls(getContext(), _container);
            _controls = (CustomVideoControls) _container.findViewById(R.id.video_controls);
            _controls.setPlayer(_videoView);
            _controls.setOnFullscreenClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openFullscreen();
                }
            });
        }
        else
        {
            _controls = null;
        }
        _posterView = overlay.posterImage != null ? createAssetView(overlay.posterImage) : null;
        if (_posterView != null)
        {
            // The poster is added after the inflated video layout, so the FrameLayout draws it on
            // top of the video view.
            _container.addView(_posterView);
        }
        showView(_container);

        _videoView.setPlaybackListener(new CustomVideoView.PlaybackListener()
        {
            @Override
            public void onPlaybackStateChanged(CustomVideoView view, boolean playing)
            {
                // The poster hides only once playback really begins, not when play() is called, so
                // it covers the view while the video loads.
                if (playing && _posterView != null)
                {
                    _posterView.setVisibility(GONE);
                }
                if (_viewModel != null)
                {
                    _viewModel.setPlaying(playing);
                    _viewModel.setPlaybackPosition(view.getCurrentPosition());
                }
                if (_controls != null)
                {
                    _controls.update();
                }
            }
        });
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                _prepared = true;
                // Looping is applied on each prepare, because the setting belongs to the
                // MediaPlayer created for that load.
                mp.setLooping(_overlay.loop);
                if (_controls != null)
                {
                    _controls.update();
                }
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (_viewModel != null)
                {
                    _viewModel.setPlaying(false);
                    // A finished video resets the saved position to 0, so the next play starts
                    // from the beginning with the poster showing.
                    _viewModel.setPlaybackPosition(0);
                }
                if (_posterView != null)
                {
                    _posterView.setVisibility(VISIBLE);
                }
                if (_controls != null)
                {
                    _controls.update();
                }
            }
        });
        _videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "Video error %d/%d for %s", what, extra, _overlay.uri);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    private int getSavedPosition()
    {
        return _viewModel != null ? _viewModel.getPlaybackPosition() : 0;
    }

    private void savePosition()
    {
        if (_viewModel != null && _prepared)
        {
            _viewModel.setPlaybackPosition(_videoView.getCurrentPosition());
        }
    }

    private void openFullscreen()
    {
        savePosition();
        // Position example: if the player is prepared at 12000 ms, the activity opens at 12000.
        // Before prepare, the view model's saved value is used, or 0 without a view model.
        int position = _prepared ? _videoView.getCurrentPosition() : getSavedPosition();
        if (_videoView.isPlaying())
        {
            // Pausing inline stops the two players from sounding together while the full-screen
            // one runs.
            _videoView.pause();
        }
        getContext().startActivity(FullscreenVideoActivity.createIntent(getContext(), _overlay.uri, position, _overlay.loop));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && _overlay.uri != null)
        {
            // Back from the full-screen player: carry on from where it stopped.
            int position = _mediaPlaybackManager.takeResumePosition(_overlay.uri);
            if (position >= 0 && _viewModel != null)
            {
                _viewModel.setPlaybackPosition(position);
                if (_prepared)
                {
                    _videoView.seekTo(position);
                }
            }
        }
    }

    @Override
    public void play()
    {
        // An unplayable URI is only logged; no tracking or playback takes place.
        if (!_mediaUtils.isPlayable(_overlay.uri))
        {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Video not playable: %s", _overlay.uri);
            return;
        }
        // The flag is read and then cleared, so only the play started by autoStart is tracked as
        // automatic.
        _tracker.trackStart(_autoplaying);
        _autoplaying = false;
        if (!_overlay.playInline)
        {
            openFullscreen();
            return;
        }
        // The URI is loaded only when nothing is prepared or playing, so resuming after pause does
        // not reload the video.
        if (!_prepared && !_videoView.isPlaying())
        {
            _videoView.setVideoURI(_overlay.uri);
        }
        int position = getSavedPosition();
        if (position > 0)
        {
            // A saved position of 0 skips the seek; resuming from 12000 ms seeks there before
            // start.
            _videoView.seekTo(position);
        }
        _videoView.start();
    }

    @Override
    public void pause()
    {
        if (_videoView.isPlaying())
        {
            // The position is saved before pausing, so it survives even if the view is rebuilt
            // before the next play.
            savePosition();
            _videoView.pause();
        }
    }

    @Override
    public void togglePlayback()
    {
        if (_videoView.isPlaying())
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
        if (_videoView.isPlaying())
        {
            // A stop is tracked only while the video is actually playing.
            _tracker.trackStop();
        }
        _videoView.stopPlayback();
        // After stopPlayback the player must be prepared again, so clearing this flag makes the
        // next play() call setVideoURI.
        _prepared = false;
        if (_viewModel != null)
        {
            _viewModel.setPlaying(false);
            _viewModel.setPlaybackPosition(0);
        }
        if (_posterView != null)
        {
            _posterView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        if (visible && _overlay.autoStart && !_autoStarted)
        {
            _autoStarted = true;
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The delayed start is skipped if the view was destroyed or hidden during the
                    // delay.
                    if (!isDestroyed() && _lifecycleDelegate.isVisible())
                    {
                        _autoplaying = true;
                        play();
                    }
                }
            }, Math.round(_overlay.autoStartDelay * 1000));
        }
        else if (!visible)
        {
            _autoStarted = false;
            // Hiding pauses, which also saves the position, and re-arms autoStart for the next
            // time the view is shown.
            pause();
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
            // Always claiming the down event ensures every tap reaches onSingleTapConfirmed.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // While playing with controls, a tap only shows or hides the controls. With no
            // controls, or when not playing, a tap toggles playback.
            if (_controls != null && _videoView.isPlaying())
            {
                if (_controls.isShowing())
                {
                    _controls.hide();
                }
                else
                {
                    _controls.show();
                }
            }
            else
            {
                togglePlayback();
            }
            return true;
        }
    };

    @Override
    public void destroy()
    {
        // The position is saved before stopPlayback, because once stopped the player no longer
        // reports it. A rebuilt view can then resume from the saved value.
        savePosition();
        _videoView.stopPlayback();
        super.destroy();
    }
}
