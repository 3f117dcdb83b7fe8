/*
 * Shows a tappable overlay whose images and tap behaviour depend on the overlay's model type:
 * button, hyperlink or audio. The constructor picks two state views from the model, and the
 * gesture listener swaps between them while a touch is held. A confirmed tap then runs the
 * button's actions or opens the link through the collection's binding service, or toggles audio
 * playback. Playback state lives in _playing, and the play and pause images follow it. For audio,
 * visibility changes from the base class can auto-start playback after a delay and stop it when
 * the overlay leaves view.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.AudioOverlay;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.articlemodel.HyperlinkOverlay;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.RasterAsset;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService;
import com.cyviren.travelbrochures.utils.MediaUtils;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * A tappable overlay: a button running its actions, a hyperlink opening its url, or an audio button
 * playing and pausing its sound through BackgroundAudioService. A button or hyperlink shows its down image while
 * pressed; an audio button shows its pause image while playing.
 */
public class ButtonOverlayView extends CrossfadeOverlayView<Overlay> implements IOverlayView.Playable, HasOnGestureListener
{
    @Inject
    MediaUtils _mediaUtils;

    /**
     * Normal and pressed images of a button or hyperlink; either may be null, and a null _downView
     * turns off the pressed feedback.
     */
    private View _normalView = null;
    private View _downView = null;
    /**
     * Images of an audio overlay for the stopped and playing states; both stay null for the other
     * overlay types.
     */
    private View _playView = null;
    private View _pauseView = null;
    /**
     * Whether this view has started audio that it has not yet paused or stopped; play, pause and
     * stop check it so repeated calls do nothing.
     */
    private boolean _playing = false;
    /**
     * Set once the auto-start for the current visible period has been scheduled, so repeated
     * visible signals schedule only one start; cleared when the overlay is hidden.
     */
    private boolean _autoStarted = false;

    public ButtonOverlayView(CollectionContext context, DynamicContentContext contentContext, Overlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        // Each branch creates its views through the base class, which also adds them as children
        // that follow this overlay's lifecycle.
        if (overlay instanceof ButtonOverlay)
        {
            ButtonOverlay button = (ButtonOverlay) overlay;
            _normalView = button.normalAsset != null ? createAssetView(button.normalAsset) : null;
            _downView = button.downAsset != null ? createAssetView(button.downAsset) : null;
            showView(_normalView);
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            HyperlinkOverlay link = (HyperlinkOverlay) overlay;
            // A hyperlink gives its state images as paths, not assets, so they are resolved
            // against the content root.
            _normalView = stateAssetView(link.upStateAssetSource);
            _downView = stateAssetView(link.downStateAssetSource);
            showView(_normalView);
        }
        else if (overlay instanceof AudioOverlay)
        {
            AudioOverlay audio = (AudioOverlay) overlay;
            _playView = firstAssetView(audio.playAssets);
            _pauseView = firstAssetView(audio.pauseAssets);
            showView(_playView);
        }
    }

    /**
     * The view of a hyperlink's state image, given by its href in the content root; null for none.
     */
    private View stateAssetView(String source)
    {
        // The asset cannot be resolved without both a source and a content root, so there is no
        // view in that case.
        if (source == null || _contentContext.getDynamicContent() == null || _contentContext.getDynamicContent().getRoot() == null)
        {
            return null;
        }
        Asset asset = new RasterAsset();
        asset.source = source;
        // The source is taken relative to the root folder; for example, source "img/up.png" under
        // root "/r" becomes the file uri for "/r/img/up.png".
        asset.uri = Uri.fromFile(new File(_contentContext.getDynamicContent().getRoot(), source));
        return createAssetView(asset);
    }

    private View firstAssetView(List<Asset> assets)
    {
        // Only the first asset of the list is shown; an empty or null list gives no view.
        return assets != null && !assets.isEmpty() ? createAssetView(assets.get(0)) : null;
    }

    private OverlayBindingActionService getBindingService()
    {
        return _context.getOverlayBindingActionService();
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
            // Returning true from onDown keeps the gesture going, so the later up and tap
            // callbacks arrive.
            if (_downView != null)
            {
                showView(_downView);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e)
        {
            // Returns false so a release is not treated as consumed; the tap itself is handled in
            // onSingleTapConfirmed.
            if (_downView != null)
            {
                showView(_normalView);
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (_downView != null)
            {
                // Restores the normal image in case the tap is confirmed without an onUp having
                // reset it.
                showView(_normalView);
            }
            onTap();
            return true;
        }
    };

    private void onTap()
    {
        if (_overlay instanceof ButtonOverlay)
        {
            List<ButtonOverlay.Action> actions = ((ButtonOverlay) _overlay).actions;
            // A button with no actions, or a collection with no binding service, makes the tap do
            // nothing.
            if (actions != null && !actions.isEmpty() && getBindingService() != null)
            {
                getBindingService().runActions(_context, _contentContext, actions);
            }
        }
        else if (_overlay instanceof HyperlinkOverlay)
        {
            HyperlinkOverlay link = (HyperlinkOverlay) _overlay;
            if (link.url != null && getBindingService() != null)
            {
                getBindingService().openLink(_context, _contentContext, link.url, link.openInApp);
            }
        }
        else if (_overlay instanceof AudioOverlay)
        {
            togglePlayback();
        }
    }

    private void setPlaying(boolean playing)
    {
        _playing = playing;
        // Without a pause image the play image stays on screen in both states; only the flag
        // changes.
        if (_pauseView != null)
        {
            showView(playing ? _pauseView : _playView);
        }
    }

    @Override
    public void play()
    {
        if (_overlay instanceof AudioOverlay && !_playing)
        {
            AudioOverlay audio = (AudioOverlay) _overlay;
            // An unplayable uri leaves _playing false, so the image does not switch and a later
            // tap tries again.
            if (!_mediaUtils.isPlayable(audio.uri))
            {
                return;
            }
            BackgroundAudioService.play(getContext(), audio.uri, audio.loop);
            setPlaying(true);
        }
    }

    @Override
    public void pause()
    {
        if (_overlay instanceof AudioOverlay && _playing)
        {
            BackgroundAudioService.pause(getContext(), ((AudioOverlay) _overlay).uri);
            setPlaying(false);
        }
    }

    @Override
    public void togglePlayback()
    {
        if (_playing)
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
        if (_overlay instanceof AudioOverlay && _playing)
        {
            BackgroundAudioService.stop(getContext(), ((AudioOverlay) _overlay).uri);
            setPlaying(false);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        if (!(_overlay instanceof AudioOverlay))
        {
            return;
        }
        AudioOverlay audio = (AudioOverlay) _overlay;
        // autoStartDelay is in seconds; for example, 1.5 becomes a 1500 ms post delay.
        if (visible && audio.autoStart && !_autoStarted)
        {
            _autoStarted = true;
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The delayed start re-checks the state because the overlay may have been
                    // destroyed or scrolled out of view while waiting.
                    if (!isDestroyed() && _lifecycleDelegate.isVisible())
                    {
                        play();
                    }
                }
            }, Math.round(audio.autoStartDelay * 1000));
        }
        else if (!visible)
        {
            // Resetting the flag lets the audio auto-start again the next time the overlay becomes
            // visible.
            _autoStarted = false;
            stop();
        }
    }

    @Override
    public void destroy()
    {
        // Audio is stopped before the base class unregisters the view and destroys its children
        // and lifecycle delegate.
        stop();
        super.destroy();
    }
}
