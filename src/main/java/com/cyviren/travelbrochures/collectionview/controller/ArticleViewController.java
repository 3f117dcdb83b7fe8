/*
 * Shows one article of the collection window once it can be displayed. The constructor makes an
 * empty ArticleView, and showArticleIfReady fills it with a content controller only when the
 * article is entitled, installed and parsed and its shared resources are installed. That check
 * runs on each onInView, and the download manager's article-done signal and the entitlement
 * service's changed signal post it to the UI thread. Once content exists, onInView, onExitInView
 * and showPage pass through to it. onDestroy removes the signal handlers, destroys the content
 * controller and releases the purge blockers held under this controller.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * Controls the ArticleView of an article element: downloads the article and shows it through an
 * AbstractArticleContentViewController.
 */
public class ArticleViewController extends AbstractEntityViewController {
    /**
     * These are set by the application graph's inject call in the constructor, not by its
     * parameters, and are null until that call returns.
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject PurgeManager _purgeManager;
    @Inject ArticleEvents _articleEvents;
    @Inject EntitlementService _entitlementService;

    private final Article _article;
    private final boolean _isCurrentVisible;
    private final ViewFactory _viewFactory;
    private final BackgroundExecutor _executor;
    private final ThreadUtils _threadUtils;
    private final DeviceUtils _deviceUtils;
    private final SignalFactory _signalFactory;
    private final ArticleViewUtils _articleViewUtils;

    private ArticleView _articleView;
    /**
     * Stays null until showArticleIfReady succeeds. A non-null value makes every later check
     * return at once, so the content is built at most once per controller.
     */
    private AbstractArticleContentViewController _contentViewController = null;
    /**
     * The shared resources handed out with this controller as purge-blocker owner, kept so that
     * onDestroy can unregister each of them.
     */
    private List<SharedResource> _sharedResources = null;
    /**
     * Guards the two signal registrations so that a second onInView does not add the handlers
     * again. The handlers stay registered across onExitInView until onDestroy.
     */
    private boolean _isListening = false;

    private final Runnable _showArticleRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs both after a download-done dispatch and straight from onInView when no download
            // is pending. A false result is only logged; nothing retries until the next signal or
            // onInView.
            if (!showArticleIfReady()) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Article %s could not be opened: its download did not complete",
                        _article.getName());
            }
        }
    };

    /**
     * The collection's download manager fetches the articles of its window, this one included.
     */
    private final Signal.Handler<Article> _downloadDoneHandler = new Signal.Handler<Article>() {
        @Override
        public void onDispatch(Article article) {
            // Compares references: the signal fires for every article the download manager
            // finishes, so only this controller's own Article instance triggers a check.
            if (article == _article) {
                // showArticleIfReady changes the view hierarchy, so the check is posted to the UI
                // thread instead of running on the dispatching thread.
                _threadUtils.runOnUiThread(_showArticleRunnable);
            }
        }
    };

    /**
     * An entitlement that arrives (a sign-in from the paywall) shows an article already on disk.
     */
    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> entitledProductIds) {
            // The product ids are ignored, so any entitlement change retries. The retry does
            // nothing when content is already shown or the controller is destroyed.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showArticleIfReady();
                }
            });
        }
    };

    public ArticleViewController(CollectionContext collectionContext, CollectionElement collectionElement, Article article,
                                 int windowOffset, int subPriority, boolean isCurrentVisible, boolean disableDownloads,
                                 ViewFactory viewFactory, BackgroundExecutor executor, ThreadUtils threadUtils,
                                 DeviceUtils deviceUtils, SignalFactory signalFactory, ArticleViewUtils articleViewUtils) {
        super(collectionContext, collectionElement, windowOffset, subPriority, disableDownloads);
        // Runs after super, so the injected fields are set before the view is created and before
        // onInView can register any handler.
        MainApplication.getApplication().getApplicationGraph().inject(this);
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
        _articleEvents.trackView(_collectionElement);
        // _articleView is null only after onDestroy, so a destroyed controller never registers its
        // handlers again.
        if (!_isListening && _articleView != null) {
            _collectionContext.getCollectionDownloadManager().getArticleDownloadDoneSignal().add(_downloadDoneHandler);
            _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
            _isListening = true;
        }
        if (_contentViewController != null) {
            _contentViewController.onInView();
        }
        // When the article is not ready and its download is still requested, the done handler
        // calls back later. Otherwise the retry below runs once more and logs if it still fails.
        if (!showArticleIfReady()) {
            if (_collectionContext.getCollectionDownloadManager().isDownloadRequested(_article)) {
                DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Waiting for the download of article %s", _article.getName());
            } else {
                // Its download ended before this controller listened for it.
                _showArticleRunnable.run();
            }
        }
    }

    /**
     * Shows the article's content once its files, its parsed article xml and the shared resources
     * it uses are all installed; the shared resources are kept from purging while shown. Protected
     * content the user is not entitled to is never shown, whatever is on disk.
     *
     * @return false while the article is not ready or not entitled
     */
    private boolean showArticleIfReady() {
        // Returns true, not false, when the controller is destroyed or the content is already
        // shown, so callers log no warning. UI-thread posts that arrive after onDestroy stop here.
        if (_articleView == null || _contentViewController != null) {
            return true;
        }
        // Entitlement is checked first, so protected content is refused even when installed and
        // parsed. A manifest that needs updating also counts as not ready.
        if (!_article.isEntitled() || !_article.isInstalled() || !_article.isParsed()
                || _sharedResourceUtils.shouldUpdateManifestJson(_article)) {
            return false;
        }
        // This controller is passed as the owner, the same owner onDestroy uses when it
        // unregisters each resource's purge blocker.
        List<SharedResource> sharedResources = _sharedResourceUtils.getInstalledSharedResources(_article.getManifestJson(),
                this, _networkUtils.isOnline(), _purgeManager);
        // A null list means the shared resources are not all installed, so nothing is kept and the
        // check fails.
        if (sharedResources == null) {
            return false;
        }
        _sharedResources = sharedResources;
        DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _article, sharedResources);
        _contentViewController = _controllerFactory.createArticleContentViewController(_collectionContext, contentContext,
                _windowOffset, _isCurrentVisible);
        _articleView.setContentView(_contentViewController.getView());
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Showing article %s", _article.getName());
        return true;
    }

    @Override
    public void onExitInView() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Article out of view: %s", _article.getName());
        if (_contentViewController != null) {
            _contentViewController.onExitInView();
        }
    }

    @Override
    public boolean showPage(int pageIndex) {
        // False until the content is shown, so a navto link that arrives before the article is
        // ready reports the page as missing.
        return _contentViewController != null && _contentViewController.showPage(pageIndex);
    }

    @Override
    public void onDestroy() {
        // Handlers go first. A check already posted to the UI thread can still run, but it finds
        // _articleView null once this method ends and returns at once.
        if (_isListening) {
            _collectionContext.getCollectionDownloadManager().getArticleDownloadDoneSignal().remove(_downloadDoneHandler);
            _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
            _isListening = false;
        }
        if (_contentViewController != null) {
            _contentViewController.onDestroy();
            _contentViewController = null;
        }
        if (_sharedResources != null) {
            for (SharedResource sharedResource : _sharedResources) {
                // Releases the blocker this controller holds on each resource, so the resources
                // can be purged again.
                _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
            }
            _sharedResources = null;
        }
        if (_articleView != null) {
            _articleView.setContentView(null);
            _articleView = null;
        }
    }
}
