package com.cyviren.travelbrochures.content.overlays;

import android.graphics.Rect;
import android.view.View;

import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.content.IContent;

/**
 * The view of an overlay. It sizes itself to the overlay's bounds times the scaling factor; its
 * parent places it at the bounds' top-left times the same factor.
 */
public interface IOverlayView<T extends Overlay> extends IContent
{
    /**
     * An overlay whose state button actions can change (goToState, goToNextState, goToPreviousState).
     */
    interface Stateful
    {
        void goToState(String stateId);

        void goToNextState();

        void goToPreviousState();
    }

    /**
     * An overlay that button actions can play (play, pause, toggle, stop).
     */
    interface Playable
    {
        void play();

        void pause();

        void togglePlayback();

        void stop();
    }

    T getData();

    View getView();

    void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd);

    /**
     * Stops all work and frees the view's bitmaps and players.
     */
    void destroy();
}
