package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one media player play at a time: when one starts, the others pause. Also hands the position
 * reached in the full-screen player back to the inline player of the same video.
 */
@Singleton
public class MediaPlaybackManager
{
    public interface Playable
    {
        boolean isPlaying();

        void pause();
    }

    private final List<Playable> _players = new ArrayList<Playable>();
    private final Map<Uri, Integer> _resumePositions = new HashMap<Uri, Integer>();

    @Inject
    public MediaPlaybackManager()
    {
    }

    public synchronized void register(Playable player)
    {
        if (!_players.contains(player))
        {
            _players.add(player);
        }
    }

    public synchronized void unregister(Playable player)
    {
        _players.remove(player);
    }

    /**
     * Called by a player when it starts; pauses every other registered player.
     */
    public void onPlaybackStarted(Playable player)
    {
        List<Playable> others;
        synchronized (this)
        {
            register(player);
            others = new ArrayList<Playable>(_players);
        }
        others.remove(player);
        for (Playable other : others)
        {
            if (other.isPlaying())
            {
                DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Pausing %s for %s", other, player);
                other.pause();
            }
        }
    }

    public void pauseAll()
    {
        List<Playable> players;
        synchronized (this)
        {
            players = new ArrayList<Playable>(_players);
        }
        for (Playable player : players)
        {
            if (player.isPlaying())
            {
                player.pause();
            }
        }
    }

    public synchronized boolean isAnyPlaying()
    {
        for (Playable player : _players)
        {
            if (player.isPlaying())
            {
                return true;
            }
        }
        return false;
    }

    public synchronized void setResumePosition(Uri uri, int positionMs)
    {
        _resumePositions.put(uri, positionMs);
    }

    /**
     * The position left for this video, removed; -1 if none.
     */
    public synchronized int takeResumePosition(Uri uri)
    {
        Integer position = _resumePositions.remove(uri);
        return position != null ? position : -1;
    }
}
