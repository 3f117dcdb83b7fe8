/*
 * Holds the playback state of one video overlay for its content view model; every accessor is
 * synchronized on the instance, so a position or playing flag written on one thread is seen whole
 * and current by a reader on another.
 */
package com.cyviren.travelbrochures.collectionview.model;

import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * Playback state of a video overlay: the position reached and whether it was playing.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
    /**
     * Position in milliseconds; it starts at the beginning (0) with playback stopped until a
     * setter changes it.
     */
    private int _playbackPositionMs = 0;
    private boolean _playing = false;

    public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent, CollectionElement collectionElement) {
        super(overlay, dynamicContent, collectionElement);
    }

    public synchronized int getPlaybackPosition() {
        return _playbackPositionMs;
    }

    public synchronized void setPlaybackPosition(int positionMs) {
        _playbackPositionMs = positionMs;
    }

    public synchronized boolean isPlaying() {
        return _playing;
    }

    public synchronized void setPlaying(boolean playing) {
        _playing = playing;
    }
}
