/*
 * Shows a still image, using the thumbnail as a placeholder when there is one. The constructor
 * shows the thumbnail first and creates the full image view. If nothing is showing yet, the image
 * is shown at once. Otherwise it waits for the image's first posted bitmap and then crossfades
 * from the thumbnail.
 */
package com.cyviren.travelbrochures.content.overlays;

import com.cyviren.travelbrochures.articlemodel.ImageOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.signal.Signal;

/**
 * A still image. The thumbnail, if any, shows until the image has rendered; then the image fades in.
 */
public class ImageOverlayView extends CrossfadeOverlayView<ImageOverlay>
{
    private final AssetView _imageView;

    public ImageOverlayView(CollectionContext context, DynamicContentContext contentContext, ImageOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        if (overlay.thumbnail != null)
        {
            showView(createAssetView(overlay.thumbnail));
        }
        // Null when the overlay has no asset; then only the thumbnail, if any, is ever shown.
        _imageView = overlay.asset != null ? createAssetView(overlay.asset) : null;
        if (_imageView != null)
        {
            // No thumbnail was shown, so there is nothing to fade from and the image is shown
            // directly.
            if (getCurrentView() == null)
            {
                showView(_imageView);
            }
            else
            {
                _imageView.getBitmapPostedSignal().add(new Signal.Handler<AssetView>()
                {
                    @Override
                    public void onDispatch(AssetView view)
                    {
                        // The handler removes itself, so the crossfade happens at most once even
                        // if more bitmaps are posted later.
                        view.getBitmapPostedSignal().remove(this);
                        if (!isDestroyed())
                        {
                            crossfadeTo(_imageView, CROSSFADE_DURATION_MS);
                        }
                    }
                });
            }
        }
    }
}
