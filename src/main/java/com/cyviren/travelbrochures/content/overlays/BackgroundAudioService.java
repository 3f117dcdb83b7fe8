/*
 * Runs as a started service, not a bound one, and keeps one MediaPlayer that it creates, prepares
 * asynchronously and releases. The static helpers send intents that onStartCommand routes to
 * startPlaying, pause or release. Listener callbacks compare their player with the current one, so
 * callbacks from a replaced player are ignored. The service registers with MediaPlaybackManager
 * for its whole life, so starting this sound pauses other players and starting another player
 * pauses this one.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Plays the sound of an audio overlay, one at a time, so it goes on while the reader scrolls. Driven
 * by intents: play (with the uri and loop flag), pause and stop. Pause and stop only act on the uri
 * playing. The service stops itself when nothing plays.
 */
public class BackgroundAudioService extends Service implements MediaPlaybackManager.Playable
{
    static final String ACTION_PLAY = "com.cyviren.travelbrochures.audio.PLAY";
    static final String ACTION_PAUSE = "com.cyviren.travelbrochures.audio.PAUSE";
    static final String ACTION_STOP = "com.cyviren.travelbrochures.audio.STOP";
    static final String EXTRA_LOOP = "loop";

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    private MediaPlayer _mediaPlayer = null;
    private Uri _uri = null;
    private boolean _prepared = false;

    /**
     * The uri travels as the intent's data, and onStartCommand reads it from there.
     */
    public static void play(Context context, Uri uri, boolean loop)
    {
        context.startService(new Intent(ACTION_PLAY, uri, context, BackgroundAudioService.class).putExtra(EXTRA_LOOP, loop));
    }

    public static void pause(Context context, Uri uri)
    {
        context.startService(new Intent(ACTION_PAUSE, uri, context, BackgroundAudioService.class));
    }

    public static void stop(Context context, Uri uri)
    {
        context.startService(new Intent(ACTION_STOP, uri, context, BackgroundAudioService.class));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Registered for the service's whole life and unregistered in onDestroy.
        _mediaPlaybackManager.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // An intent without an action changes nothing.
        if (intent == null || intent.getAction() == null)
        {
            return START_NOT_STICKY;
        }
        Uri uri = intent.getData();
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action) && uri != null)
        {
            startPlaying(uri, intent.getBooleanExtra(EXTRA_LOOP, false));
        }
        else if (ACTION_PAUSE.equals(action) && uri != null && uri.equals(_uri))
        {
            pause();
        }
        else if (ACTION_STOP.equals(action) && uri != null && uri.equals(_uri))
        {
            release();
            // The service ends once the sound is stopped.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startPlaying(Uri uri, boolean loop)
    {
        // The same sound is not reloaded. If it is still preparing, only the loop flag is updated
        // and onPrepared will start it.
        if (uri.equals(_uri) && _mediaPlayer != null)
        {
            _mediaPlayer.setLooping(loop);
            if (_prepared && !_mediaPlayer.isPlaying())
            {
                _mediaPlayer.start();
                _mediaPlaybackManager.onPlaybackStarted(this);
            }
            return;
        }
        // The previous sound is released first, so at most one player exists.
        release();
        _uri = uri;
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setLooping(loop);
        _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Ignores a prepare callback from a player that has since been released and
                // replaced.
                if (mp == _mediaPlayer)
                {
                    _prepared = true;
                    mp.start();
                    _mediaPlaybackManager.onPlaybackStarted(BackgroundAudioService.this);
                }
            }
        });
        _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // A looping player never completes. A finished one-shot sound releases the player
                // and ends the service.
                if (mp == _mediaPlayer && !mp.isLooping())
                {
                    release();
                    stopSelf();
                }
            }
        });
        try
        {
            _mediaPlayer.setDataSource(this, uri);
            // Returns at once, and playback begins in onPrepared.
            _mediaPlayer.prepareAsync();
        }
        catch (IOException | IllegalStateException e)
        {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Cannot play %s", uri);
            release();
            stopSelf();
        }
    }

    private void release()
    {
        if (_mediaPlayer != null)
        {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        // Clearing the uri makes later pause or stop intents for the old sound do nothing.
        _uri = null;
        _prepared = false;
    }

    @Override
    public boolean isPlaying()
    {
        // False until prepared, so pause() and MediaPlaybackManager never act on a player still
        // loading.
        return _mediaPlayer != null && _prepared && _mediaPlayer.isPlaying();
    }

    @Override
    public void pause()
    {
        if (isPlaying())
        {
            _mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        release();
        _mediaPlaybackManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; only startService reaches this service.
        return null;
    }
}
