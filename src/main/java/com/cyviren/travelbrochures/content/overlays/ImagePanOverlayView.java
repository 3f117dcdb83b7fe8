/*
 * Pans an image that is larger than its frame. The image's asset view sits at its natural size
 * inside a two-way scroll view. On the first layout, the view scrolls to the overlay's viewport
 * origin. When the scaling factor changes, the scroll offset is scaled by the same ratio, so the
 * same part of the image stays in view.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.graphics.Rect;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.articlemodel.ImagePanOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.ScrollView2D;

/**
 * An image larger than its frame, panned by the reader. The image keeps its size in article units
 * (its declared size) times the scaling factor; it starts scrolled to the viewport's top-left.
 */
public class ImagePanOverlayView extends CrossfadeOverlayView<ImagePanOverlay>
{
    private final ScrollView2D _scrollView;
    private final AssetView _imageView;

    public ImagePanOverlayView(CollectionContext context, DynamicContentContext contentContext, ImagePanOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        _scrollView = new ScrollView2D(getContext());
        // With no asset, the scroll view is still shown but stays empty.
        _imageView = overlay.asset != null ? createAssetView(overlay.asset) : null;
        if (_imageView != null)
        {
            // The image keeps its own size rather than filling the frame.
            _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            _scrollView.setContentView(_imageView);
        }
        showView(_scrollView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // A zero width before the super call marks the first layout; the scroll position is
        // applied only once, after the children have sizes. For example, viewport.left 100 at
        // factor 1.5 scrolls to x 150. With no viewport, the view stays at 0,0.
        boolean first = _scrollView.getWidth() == 0;
        super.onLayout(changed, left, top, right, bottom);
        if (first && _scrollView.getWidth() > 0 && _overlay.viewport != null)
        {
            _scrollView.scrollTo(Math.round(_overlay.viewport.left * _scalingFactor), Math.round(_overlay.viewport.top * _scalingFactor));
        }
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd)
    {
        // The ratio is taken before the super call, so it is measured against _scalingFactor as it
        // stood on entry. For example, scrollX 200 going from factor 1.0 to 1.5 becomes 300.
        float ratio = currentScalingFactor / _scalingFactor;
        int scrollX = Math.round(_scrollView.getScrollX() * ratio);
        int scrollY = Math.round(_scrollView.getScrollY() * ratio);
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
        _scrollView.scrollTo(scrollX, scrollY);
    }
}
