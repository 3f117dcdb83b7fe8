/*
 * Shows the article's HTML index page in an HtmlAssetView. The view is built on the first getView
 * call from the URI that ArticleViewUtils derives from the dynamic content, and kept until
 * onDestroy. At creation the view's lifecycle is set to IN_VIEW and onInView fires at once.
 * onDestroy reverses this with onExitInView, then destroy, then clears the field so a later
 * getView builds a fresh view.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;
import android.view.View;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.HtmlAssetView;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.signal.SignalFactory;

import javax.inject.Inject;

/**
 * Shows an HTML article in a web view.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController {
    @Inject ArticleViewUtils _articleViewUtils;

    private HtmlAssetView _htmlAssetView = null;

    public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                            int windowOffset, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, contentContext, windowOffset, signalFactory, collectionEvents, articleEvents);
    }

    /**
     * The web view of the article's installed HTML index page; the page loads once the view is in
     * view.
     */
    @Override
    public View getView() {
        if (_htmlAssetView == null) {
            Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent());
            _htmlAssetView = new HtmlAssetView(_collectionContext, _contentContext, uri);
            // The state is recorded as IN_VIEW, with 0 as the second argument, before the onInView
            // callback is fired on the same delegate.
            _htmlAssetView.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.IN_VIEW, 0);
            _htmlAssetView.getLifecycleDelegate().onInView();
        }
        return _htmlAssetView.getView();
    }

    @Override
    public void onDestroy() {
        // The null check makes onDestroy harmless when getView never ran, or when onDestroy is
        // called twice. The exit callback runs while the asset view still exists, before destroy.
        if (_htmlAssetView != null) {
            _htmlAssetView.getLifecycleDelegate().onExitInView();
            _htmlAssetView.destroy();
            _htmlAssetView = null;
        }
    }
}
