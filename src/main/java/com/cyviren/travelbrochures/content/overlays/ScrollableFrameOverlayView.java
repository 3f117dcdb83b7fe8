/*
 * Scrolls a FrameLayout of child overlay views inside a two-way scroll view. The content is sized
 * to contentSize times the scaling factor. A scroll listener snaps back any movement on an axis
 * that scrollDirection does not allow. The first layout applies the initial offset. Each scaling
 * change resizes the content and rescales the scroll position, so the same point stays at the
 * frame's top-left.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.ScrollableFrameOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.ScrollView2D;

/**
 * A frame scrolling its child overlays over an area of contentSize, starting at the initial offset.
 * Scrolling is limited to the overlay's scroll direction.
 */
public class ScrollableFrameOverlayView extends CrossfadeOverlayView<ScrollableFrameOverlay>
{
    private final ScrollView2D _scrollView;
    private final FrameLayout _content;

    public ScrollableFrameOverlayView(CollectionContext context, DynamicContentContext contentContext, ScrollableFrameOverlay overlay, float scalingFactor)
    {
        super(context, contentContext, overlay, scalingFactor);

        // A listener, not a subclass: ScrollView2D injects itself, and the graph knows only that class.
        _scrollView = new ScrollView2D(getContext());
        _scrollView.setOnScrollChangeListener(new OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY)
            {
                // When x or y moves on a disallowed axis, it is reset to 0 and the allowed axis
                // keeps its value. This call triggers the listener again, but the next pass finds
                // nothing to correct.
                if ((x != 0 && !allowsHorizontalScroll()) || (y != 0 && !allowsVerticalScroll()))
                {
                    v.scrollTo(allowsHorizontalScroll() ? x : 0, allowsVerticalScroll() ? y : 0);
                }
            }
        });
        _content = new FrameLayout(getContext());
        if (overlay.children != null)
        {
            for (Overlay child : overlay.children)
            {
                // Children whose views cannot be created are left out of the content.
                IOverlayView<?> childView = createChildOverlayView(child);
                if (childView != null)
                {
                    _content.addView(childView.getView());
                }
            }
        }
        _scrollView.setContentView(_content);
        updateContentSize();
        showView(_scrollView);
    }

    private boolean allowsHorizontalScroll()
    {
        // Only "vertical" blocks horizontal scrolling; any other value, null included, allows it.
        return !"vertical".equals(_overlay.scrollDirection);
    }

    private boolean allowsVerticalScroll()
    {
        // Only "horizontal" blocks vertical scrolling; any other value, null included, allows it.
        return !"horizontal".equals(_overlay.scrollDirection);
    }

    private void updateContentSize()
    {
        // Without contentSize, the content keeps the layout params it already has and is not
        // resized.
        if (_overlay.contentSize != null)
        {
            _content.setLayoutParams(new FrameLayout.LayoutParams(Math.round(_overlay.contentSize.width * _scalingFactor),
                    Math.round(_overlay.contentSize.height * _scalingFactor)));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // A zero width before the super call marks the first layout, so the initial offset is
        // applied once. For example, initialOffsetY 80 at factor 2 scrolls to y 160. Later scrolls
        // pass through the listener and are limited to the allowed axis.
        boolean first = _scrollView.getWidth() == 0;
        super.onLayout(changed, left, top, right, bottom);
        if (first && _scrollView.getWidth() > 0)
        {
            _scrollView.scrollTo(Math.round(_overlay.initialOffsetX * _scalingFactor), Math.round(_overlay.initialOffsetY * _scalingFactor));
        }
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd)
    {
        // The ratio is taken before the super call, so it is measured against _scalingFactor as it
        // stood on entry. The content is resized first, so the rescaled position, for example y
        // 100 × 1.5 = 150, fits within the new size.
        float ratio = currentScalingFactor / _scalingFactor;
        int scrollX = Math.round(_scrollView.getScrollX() * ratio);
        int scrollY = Math.round(_scrollView.getScrollY() * ratio);
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
        updateContentSize();
        _scrollView.scrollTo(scrollX, scrollY);
    }
}
