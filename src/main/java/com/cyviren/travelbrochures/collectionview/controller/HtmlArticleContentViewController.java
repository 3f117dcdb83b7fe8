package com.cyviren.travelbrochures.collectionview.controller;

import android.view.View;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.signal.SignalFactory;

/**
 * Shows an HTML article in a web view.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController {

    public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                            int windowOffset, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, contentContext, windowOffset, signalFactory, collectionEvents, articleEvents);
    }

    @Override
    public View getView() {
        throw new UnsupportedOperationException("Not yet: article pipeline (HTML articles)");
    }

    @Override
    public void onDestroy() {
        throw new UnsupportedOperationException("Not yet: article pipeline (HTML articles)");
    }
}
