/*
 * Provides a video control bar wired to a MediaPlayerControl given through setPlayer. update reads
 * the player's playing state, duration and position into the button, seek bar and time label.
 * While the bar is shown and the player is playing, update reposts itself every interval. Seek bar
 * drags seek the player directly and hold back the refresh from moving the thumb. The full-screen
 * button forwards to an optional listener, and subclasses may override that.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.Locale;

import javax.inject.Inject;

/**
 * A bar with play/pause, a seek bar, the time and a full-screen button, bound to a player. While
 * shown it refreshes twice a second.
 */
public class CustomVideoControls extends LinearLayout
{
    private static final long REFRESH_INTERVAL_MS = 500;

    @Inject
    ThreadUtils _threadUtils;

    private MediaController.MediaPlayerControl _player = null;
    private ImageButton _playPauseButton;
    private SeekBar _seekBar;
    private TextView _timeView;
    private ImageButton _fullscreenButton;
    /**
     * True while the user drags the seek bar, so update leaves the bar alone and the thumb does
     * not jump back under the finger.
     */
    private boolean _tracking = false;

    public CustomVideoControls(Context context)
    {
        this(context, null);
    }

    public CustomVideoControls(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Injects ThreadUtils from the application graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The child views exist only after inflation, so the controls have to come from a layout
        // that contains these ids.
        _playPauseButton = (ImageButton) findViewById(R.id.video_controls_play_pause);
        _seekBar = (SeekBar) findViewById(R.id.video_controls_seek_bar);
        _timeView = (TextView) findViewById(R.id.video_controls_time);
        _fullscreenButton = (ImageButton) findViewById(R.id.video_controls_fullscreen);

        _playPauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_player == null)
                {
                    return;
                }
                if (_player.isPlaying())
                {
                    _player.pause();
                }
                else
                {
                    _player.start();
                }
                // Refreshes at once so the icon matches the new state and the periodic refresh
                // starts or stops.
                update();
            }
        });
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // setProgress calls from update also arrive here, but with fromUser false, so they
                // never seek.
                if (fromUser && _player != null)
                {
                    _player.seekTo(progress);
                    updateTime(progress, _player.getDuration());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                _tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                _tracking = false;
                // Calling update at the end of a drag puts the bar back in step with the player
                // and restarts the refresh.
                update();
            }
        });
        _fullscreenButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFullscreenButtonClicked();
            }
        });
    }

    public void setPlayer(MediaController.MediaPlayerControl player)
    {
        _player = player;
        update();
    }

    private OnClickListener _onFullscreenClickListener = null;

    public void setOnFullscreenClickListener(OnClickListener listener)
    {
        _onFullscreenClickListener = listener;
        // The full-screen button is hidden when there is no listener to handle it.
        _fullscreenButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    protected void onFullscreenButtonClicked()
    {
        if (_onFullscreenClickListener != null)
        {
            _onFullscreenClickListener.onClick(_fullscreenButton);
        }
    }

    public void show()
    {
        setVisibility(VISIBLE);
        update();
    }

    public void hide()
    {
        setVisibility(GONE);
        // Hiding cancels the pending refresh; isShowing then returns false, so update stops
        // reposting.
        removeCallbacks(_refresh);
    }

    public boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the player's state now, and keeps refreshing while shown.
     */
    public void update()
    {
        // Removes any pending refresh first, so at most one refresh is ever queued.
        removeCallbacks(_refresh);
        if (_player == null)
        {
            return;
        }
        boolean playing = _player.isPlaying();
        _playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        _playPauseButton.setContentDescription(getResources().getString(playing ? R.string.video_pause : R.string.video_play));
        // Negative duration or position values are clamped to 0 before they reach the seek bar and
        // label.
        int duration = Math.max(0, _player.getDuration());
        int position = Math.max(0, _player.getCurrentPosition());
        if (!_tracking)
        {
            _seekBar.setMax(duration);
            _seekBar.setProgress(position);
        }
        updateTime(position, duration);
        // A paused or hidden bar is not polled; the next update call from a click, a drag, show or
        // setPlayer resumes the refresh.
        if (isShowing() && playing)
        {
            postDelayed(_refresh, REFRESH_INTERVAL_MS);
        }
    }

    private void updateTime(int positionMs, int durationMs)
    {
        _timeView.setText(formatTime(positionMs) + " / " + formatTime(durationMs));
    }

    static String formatTime(int ms)
    {
        // Whole seconds are split into minutes and seconds with no hour field; for example, 125300
        // ms gives "2:05", 3725000 ms gives "62:05" and a negative value gives "0:00".
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private final Runnable _refresh = new Runnable()
    {
        @Override
        public void run()
        {
            update();
        }
    };

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the self-reposting refresh once the view leaves the window.
        removeCallbacks(_refresh);
        super.onDetachedFromWindow();
    }
}
