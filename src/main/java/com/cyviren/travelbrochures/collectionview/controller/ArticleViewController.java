package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

/**
 * Controls the ArticleView of an article element: downloads the article and shows it through an
 * AbstractArticleContentViewController.
 */
public class ArticleViewController extends AbstractEntityViewController {
    private final Article _article;
    private final boolean _isCurrentVisible;
    private final ViewFactory _viewFactory;
    private final BackgroundExecutor _executor;
    private final ThreadUtils _threadUtils;
    private final DeviceUtils _deviceUtils;
    private final SignalFactory _signalFactory;
    private final ArticleViewUtils _articleViewUtils;

    private ArticleView _articleView;

    public ArticleViewController(CollectionContext collectionContext, CollectionElement collectionElement, Article article,
                                 int windowOffset, int subPriority, boolean isCurrentVisible, boolean disableDownloads,
                                 ViewFactory viewFactory, BackgroundExecutor executor, ThreadUtils threadUtils,
                                 DeviceUtils deviceUtils, SignalFactory signalFactory, ArticleViewUtils articleViewUtils) {
        super(collectionContext, collectionElement, windowOffset, subPriority, disableDownloads);
        _article = article;
        _isCurrentVisible = isCurrentVisible;
        _viewFactory = viewFactory;
        _executor = executor;
        _threadUtils = threadUtils;
        _deviceUtils = deviceUtils;
        _signalFactory = signalFactory;
        _articleViewUtils = articleViewUtils;

        _articleView = _viewFactory.createArticleView(collectionContext.getActivity());
    }

    public Article getArticle() {
        return _article;
    }

    @Override
    public EntityView getView() {
        return _articleView;
    }

    @Override
    public void onInView() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Article in view: %s", _article.getName());
        throw new UnsupportedOperationException("Not yet: article pipeline (opening an article)");
    }

    @Override
    public void onExitInView() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Article out of view: %s", _article.getName());
    }

    @Override
    public void onDestroy() {
        if (_articleView != null) {
            _articleView.setContentView(null);
            _articleView = null;
        }
    }
}
