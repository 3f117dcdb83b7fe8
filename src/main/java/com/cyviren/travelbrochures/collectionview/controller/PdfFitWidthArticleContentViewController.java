/*
 * Supplies the view for an article through the base class's tiles view, built by
 * createTilesView(false) on the first getView call and cached in _view. onDestroy tears the tiles
 * down and drops the cache.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.view.View;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.signal.SignalFactory;

/**
 * Shows a PDF article scaled to the width of the screen, scrolling vertically.
 */
public class PdfFitWidthArticleContentViewController extends AbstractArticleContentViewController {
    private View _view = null;

    public PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                            int windowOffset, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, contentContext, windowOffset, signalFactory, collectionEvents, articleEvents);
    }

    @Override
    public View getView() {
        // Lazy creation: every call after the first returns the same view until onDestroy resets
        // the field.
        if (_view == null) {
            _view = createTilesView(false);
        }
        return _view;
    }

    @Override
    public void onDestroy() {
        destroyTileViews();
        // Clearing the cache after destroying the tiles makes a later getView build a fresh tiles
        // view instead of returning the torn-down one.
        _view = null;
    }
}
