package com.cyviren.travelbrochures.collectionview.controller;

import android.view.View;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.signal.SignalFactory;

/**
 * Shows the content of an article inside its ArticleView. ViewControllerFactory picks the kind:
 * HTML, fixed layout or PDF fit-width.
 */
public abstract class AbstractArticleContentViewController {
    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final int _windowOffset;
    protected final SignalFactory _signalFactory;
    protected final CollectionEvents _collectionEvents;
    protected final ArticleEvents _articleEvents;

    protected AbstractArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                                   int windowOffset, SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents, ArticleEvents articleEvents) {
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
}
