/*
 * Shows a video full screen for the uri and the start position and loop flag extras passed in the
 * intent. onCreate wires the controls to the video view, and each onResume seeks to the stored
 * position and starts playback. onPause records the position reached, so a recreated activity
 * resumes there through the saved state. When the activity finishes, the position is handed to the
 * MediaPlaybackManager for the same uri. A completed video resets the position to 0 and closes the
 * activity, and a tap toggles the controls.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Plays a video full screen from the given position. On leaving, the position reached is left with
 * the MediaPlaybackManager for the inline player of the same video.
 */
public class FullscreenVideoActivity extends Activity
{
    /**
     * Intent extra keys: the start position in milliseconds, and whether the video loops.
     */
    static final String EXTRA_POSITION = "position";
    static final String EXTRA_LOOP = "loop";
    /**
     * Bundle key for the position saved across activity recreation.
     */
    private static final String STATE_POSITION = "position";

    @Inject
    ViewFactory _viewFactory;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    private CustomVideoView _videoView;
    private FullscreenCustomVideoControls _controls;
    private Uri _uri;
    /**
     * Position in ms where the next onResume seeks; set from the saved state or the intent, then
     * updated on pause.
     */
    private int _startPosition;

    public static Intent createIntent(Context context, Uri uri, int positionMs, boolean loop)
    {
        return new Intent(context, FullscreenVideoActivity.class)
                .setData(uri)
                .putExtra(EXTRA_POSITION, positionMs)
                .putExtra(EXTRA_LOOP, loop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewGroup root = _viewFactory.createFullscreenVideoView(this);
        setContentView(root);
        _videoView = (CustomVideoView) root.findViewById(R.id.fullscreen_video_view);
        _controls = (FullscreenCustomVideoControls) root.findViewById(R.id.fullscreen_video_controls);

        _uri = getIntent().getData();
        // A saved state wins over the intent, so a recreated activity continues from where it was
        // rather than from the first position.
        _startPosition = savedInstanceState != null ? savedInstanceState.getInt(STATE_POSITION, 0) : getIntent().getIntExtra(EXTRA_POSITION, 0);
        final boolean loop = getIntent().getBooleanExtra(EXTRA_LOOP, false);
        if (_uri == null)
        {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "No video to play");
            finish();
            return;
        }

        // CustomVideoView implements MediaPlayerControl, so the controls drive it directly.
        _controls.setPlayer(_videoView);
        _videoView.setPlaybackListener(new CustomVideoView.PlaybackListener()
        {
            @Override
            public void onPlaybackStateChanged(CustomVideoView view, boolean playing)
            {
                _controls.update();
            }
        });
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Looping is set on the MediaPlayer once it is prepared, and the controls are
                // refreshed to show the duration.
                mp.setLooping(loop);
                _controls.update();
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // A finished video starts from 0 the next time.
                _startPosition = 0;
                finish();
            }
        });
        _videoView.setVideoURI(_uri);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (_videoView != null)
        {
            // The stored position is applied on every resume, so a return from the background
            // continues where onPause left off.
            _videoView.seekTo(_startPosition);
            _videoView.start();
            _controls.show();
        }
    }

    @Override
    protected void onPause()
    {
        if (_videoView != null)
        {
            // While not finishing the position is always recorded; while finishing, a position of
            // 0 does not overwrite the stored one.
            if (!isFinishing() || _videoView.getCurrentPosition() > 0)
            {
                _startPosition = _videoView.getCurrentPosition();
            }
            _videoView.pause();
            if (isFinishing())
            {
                // The position is handed over only when the activity is leaving for good, and not
                // on a plain pause.
                _mediaPlaybackManager.setResumePosition(_uri, _startPosition);
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, _startPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Each finger release on the activity toggles the controls and consumes the event.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && _controls != null)
        {
            if (_controls.isShowing())
            {
                _controls.hide();
            }
            else
            {
                _controls.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
