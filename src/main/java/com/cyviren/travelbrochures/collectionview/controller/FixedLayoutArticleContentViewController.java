/*
 * Builds the article's tile view the first time getView is called and returns that same view until
 * onDestroy. onDestroy tears the tiles down and drops the view, so a later getView builds a new
 * one.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.view.View;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.signal.SignalFactory;

/**
 * Shows a fixed-layout (fit to screen) article: its tiles, assets and overlays.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController {
    private final boolean _isInitialContent;
    private View _view = null;

    public FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                                   int windowOffset, boolean isInitialContent, SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, contentContext, windowOffset, signalFactory, collectionEvents, articleEvents);
        _isInitialContent = isInitialContent;
    }

    @Override
    public View getView() {
        // createTilesView comes from the superclass. Caching its result keeps the tiles from being
        // created again on every getView call.
        if (_view == null) {
            _view = createTilesView(true);
        }
        return _view;
    }

    @Override
    public void onDestroy() {
        destroyTileViews();
        // Clearing the field after destroyTileViews stops getView from handing out a view whose
        // tiles were already destroyed.
        _view = null;
    }
}
