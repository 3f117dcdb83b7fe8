package com.cyviren.travelbrochures.collectionview.controller;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.ContentFactory;
import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.content.ScrollView2D;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Tile;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows the content of an article inside its ArticleView. ViewControllerFactory picks the kind:
 * HTML, fixed layout or PDF fit-width.
 */
public abstract class AbstractArticleContentViewController {
    @Inject ContentFactory _contentFactory;
    @Inject ViewFactory _viewFactory;

    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final int _windowOffset;
    protected final SignalFactory _signalFactory;
    protected final CollectionEvents _collectionEvents;
    protected final ArticleEvents _articleEvents;

    /** The views of the article's tiles, top to bottom, once createTilesView has run. */
    protected final List<AssetView> _tileViews = new ArrayList<>();
    /** The views of the article's overlays, over its tiles, once createTilesView has run. */
    protected final List<IOverlayView<?>> _overlayViews = new ArrayList<>();
    private float _tileScale = 0;

    protected AbstractArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                                   int windowOffset, SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _windowOffset = windowOffset;
        _signalFactory = signalFactory;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
    }

    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    /**
     * The view showing the article's content.
     */
    public abstract View getView();

    public abstract void onDestroy();

    /**
     * The article's tiles one below the other in a scroll view, each scaled to the width of the
     * view (fitToScreen false) or to fit inside it (fitToScreen true). PDF pages render again at
     * the new scale when the view's size changes. The article's overlays lie over the tiles at
     * their bounds times the same scale.
     */
    protected View createTilesView(final boolean fitToScreen) {
        final Article article = (Article) _contentContext.getDynamicContent();
        final ScrollView2D scrollView = _viewFactory.createScrollView(_collectionContext.getActivity());
        LinearLayout tilesLayout = new LinearLayout(_collectionContext.getActivity());
        tilesLayout.setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics metrics = _collectionContext.getActivity().getResources().getDisplayMetrics();
        _tileScale = getTileScale(article, metrics.widthPixels, metrics.heightPixels, fitToScreen);
        List<Tile> tiles = article.getTiles();
        if (tiles != null) {
            for (Tile tile : tiles) {
                if (tile.content == null) {
                    continue;
                }
                AssetView view = tile.content instanceof PdfAsset
                        ? _contentFactory.createPdfAssetView(_collectionContext, (PdfAsset) tile.content, true, null,
                                LoadPriority.ContentType.TILE_FOREGROUND, _tileScale, 1.0f)
                        : _contentFactory.createAssetView(_collectionContext, tile.content,
                                LoadPriority.ContentType.TILE_FOREGROUND, _tileScale, 1.0f);
                view.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.IN_VIEW, _tileViews.size());
                view.getLifecycleDelegate().onInView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tilesLayout.addView(view, params);
                _tileViews.add(view);
            }
        }
        FrameLayout contentLayout = new FrameLayout(_collectionContext.getActivity());
        contentLayout.addView(tilesLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        List<Overlay> overlays = article.getOverlays();
        if (overlays != null) {
            for (Overlay overlay : overlays) {
                IOverlayView<?> overlayView = _contentFactory.createOverlayView(_collectionContext, _contentContext,
                        overlay, _tileScale);
                if (overlayView == null) {
                    continue;
                }
                overlayView.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.IN_VIEW,
                        _overlayViews.size());
                overlayView.getLifecycleDelegate().onInView();
                contentLayout.addView(overlayView.getView(), createOverlayLayoutParams(overlay, _tileScale));
                _overlayViews.add(overlayView);
            }
        }
        scrollView.setContentView(contentLayout);

        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float scale = getTileScale(article, right - left, bottom - top, fitToScreen);
                if (scale > 0 && scale != _tileScale) {
                    _tileScale = scale;
                    for (AssetView view : _tileViews) {
                        view.setScalingFactor(scale, scale, null, true);
                    }
                    for (IOverlayView<?> overlayView : _overlayViews) {
                        overlayView.setScalingFactor(scale, scale, null, true);
                        overlayView.getView().setLayoutParams(createOverlayLayoutParams(overlayView.getData(), scale));
                    }
                }
            }
        });
        return scrollView;
    }

    private static FrameLayout.LayoutParams createOverlayLayoutParams(Overlay overlay, float scale) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(overlay.bounds.width() * scale),
                Math.round(overlay.bounds.height() * scale));
        params.leftMargin = Math.round(overlay.bounds.left * scale);
        params.topMargin = Math.round(overlay.bounds.top * scale);
        return params;
    }

    /**
     * View pixels per article unit; the article's size is its target dimension, else the size of
     * its first page.
     */
    private static float getTileScale(Article article, int viewWidth, int viewHeight, boolean fitToScreen) {
        Dimension size = article.getTargetDimension();
        if (size == null && article.getTiles() != null && !article.getTiles().isEmpty()
                && article.getTiles().get(0).content != null) {
            size = article.getTiles().get(0).content.size;
        }
        if (size == null || size.width == 0 || size.height == 0 || viewWidth <= 0 || viewHeight <= 0) {
            return 1.0f;
        }
        float scale = viewWidth / (float) size.width;
        if (fitToScreen) {
            scale = Math.min(scale, viewHeight / (float) size.height);
        }
        return scale;
    }

    /**
     * Scrolls the page (tile) of the index, 0-based, to the top of the view, as a navto link asks.
     *
     * @return false when the article has no such page, or is not laid out yet
     */
    public boolean showPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= _tileViews.size()) {
            return false;
        }
        View tile = _tileViews.get(pageIndex);
        View view = getView();
        if (!(view instanceof ScrollView2D) || !tile.isLaidOut() || view.isLayoutRequested()) {
            return false;
        }
        view.scrollTo(view.getScrollX(), tile.getTop());
        return true;
    }

    /**
     * The article came back into view: its overlays may play again.
     */
    public void onInView() {
        for (IOverlayView<?> view : _overlayViews) {
            view.getLifecycleDelegate().onInView();
        }
    }

    /**
     * The article left the view: its overlays stop playing.
     */
    public void onExitInView() {
        for (IOverlayView<?> view : _overlayViews) {
            view.getLifecycleDelegate().onExitInView();
        }
    }

    /**
     * Releases the views made by createTilesView.
     */
    protected void destroyTileViews() {
        for (AssetView view : _tileViews) {
            view.destroy();
        }
        _tileViews.clear();
        for (IOverlayView<?> view : _overlayViews) {
            view.destroy();
        }
        _overlayViews.clear();
    }
}
