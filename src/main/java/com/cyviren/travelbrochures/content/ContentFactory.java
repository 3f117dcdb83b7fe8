/*
 * Creates the views that show content on a page. Each asset view gets a renderer from the injected
 * RendererFactory, and a PDF asset always gets a PdfAssetView whichever entry point is used.
 * Overlay views are chosen by the overlay's runtime type through one chain of instanceof checks.
 * The injected SignalFactory is handed to each asset view so that it can create its signals. The
 * factory has no state of its own beyond its two injected collaborators.
 */
package com.cyviren.travelbrochures.content;

import android.graphics.Rect;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.AudioOverlay;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.articlemodel.HyperlinkOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageOverlay;
import com.cyviren.travelbrochures.articlemodel.ImagePanOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageSequenceOverlay;
import com.cyviren.travelbrochures.articlemodel.MultiStateOverlay;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.articlemodel.ScrollableFrameOverlay;
import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.articlemodel.WebviewOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.overlays.ButtonOverlayView;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.content.overlays.ImageOverlayView;
import com.cyviren.travelbrochures.content.overlays.ImagePanOverlayView;
import com.cyviren.travelbrochures.content.overlays.ImageSequenceOverlayView;
import com.cyviren.travelbrochures.content.overlays.MultiStateOverlayView;
import com.cyviren.travelbrochures.content.overlays.ScrollableFrameOverlayView;
import com.cyviren.travelbrochures.content.overlays.VideoOverlayView;
import com.cyviren.travelbrochures.content.overlays.web.WebOverlayView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the views that show assets and overlays.
 */
@Singleton
public class ContentFactory
{
    /**
     * Supplies the renderer that turns each asset into bitmaps.
     */
    @Inject
    RendererFactory _rendererFactory;

    /**
     * Passed to every asset view for creating its bitmap-posted signal and its lifecycle delegate.
     */
    @Inject
    SignalFactory _signalFactory;

    /**
     * An empty constructor annotated for injection, so the object graph can build the singleton
     * and fill both fields.
     */
    @Inject
    public ContentFactory()
    {
    }

    /**
     * A view of the whole asset: a PdfAssetView for a PDF page, an AssetView for an image.
     */
    public AssetView createAssetView(CollectionContext context, Asset asset, LoadPriority.ContentType contentType,
                                     float anchorScalingFactor, float scalingFactorAdjuster)
    {
        // The renderer is chosen from the asset itself, before the view type is picked.
        AbstractRenderer renderer = _rendererFactory.rendererForAsset(asset);
        if (asset instanceof PdfAsset)
        {
            // The cast needs rendererForAsset to return a PdfAssetRenderer for each PdfAsset; if
            // it does not, a ClassCastException is thrown here.
            return new PdfAssetView(context, (PdfAsset) asset, (PdfAssetRenderer) renderer, contentType,
                    anchorScalingFactor, scalingFactorAdjuster, _signalFactory);
        }
        // Any asset that is not a PDF gets a plain AssetView with whatever renderer was returned.
        return new AssetView(context, asset, renderer, contentType, anchorScalingFactor, scalingFactorAdjuster, _signalFactory);
    }

    /**
     * A view of a PDF page, or of the region of it (in article units) when subPageRegion is set.
     * A scalable view renders again when a zoom ends.
     */
    public PdfAssetView createPdfAssetView(CollectionContext context, PdfAsset asset, boolean scalable, Rect subPageRegion,
                                           LoadPriority.ContentType contentType, float anchorScalingFactor, float scalingFactorAdjuster)
    {
        // The scalable flag and the region go to the renderer, which decides the rendered area and
        // whether a zoom triggers a sharper render; the view only shows the result.
        PdfAssetRenderer renderer = (PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(asset, scalable, subPageRegion);
        return new PdfAssetView(context, asset, renderer, contentType, anchorScalingFactor, scalingFactorAdjuster, _signalFactory);
    }

    /**
     * The view of an overlay, sized to its bounds times the scaling factor. Returns null for overlay
     * types that have no view.
     */
    public IOverlayView<?> createOverlayView(CollectionContext context, DynamicContentContext contentContext, Overlay overlay,
                                             float scalingFactor)
    {
        // The first check that matches wins, so an overlay whose class extends another checked
        // type takes the earlier branch.
        if (overlay instanceof ImageOverlay)
        {
            return new ImageOverlayView(context, contentContext, (ImageOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof ButtonOverlay || overlay instanceof HyperlinkOverlay || overlay instanceof AudioOverlay)
        {
            // These three overlay types share one view class and are passed as a plain Overlay,
            // with no cast.
            return new ButtonOverlayView(context, contentContext, overlay, scalingFactor);
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            return new MultiStateOverlayView(context, contentContext, (MultiStateOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            return new ImageSequenceOverlayView(context, contentContext, (ImageSequenceOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            return new ImagePanOverlayView(context, contentContext, (ImagePanOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            return new ScrollableFrameOverlayView(context, contentContext, (ScrollableFrameOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof VideoOverlay)
        {
            return new VideoOverlayView(context, contentContext, (VideoOverlay) overlay, scalingFactor);
        }
        else if (overlay instanceof WebviewOverlay)
        {
            return new WebOverlayView(context, contentContext, (WebviewOverlay) overlay, scalingFactor);
        }
        // An unmatched type is only logged, so callers must handle the null result.
        DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No view for overlay %s", overlay);
        return null;
    }
}
