/*
 * Downloads the articles a collection screen shows, while caching is enabled and a scroll position
 * manager is given. Scroll position changes and entitlement changes both run updateWindow, which
 * takes the articles between the position's left and right indexes, blocks purging for those
 * entering that range, unblocks it for those leaving, and requests downloads for entitled articles
 * not yet installed or parsed. Each request wraps an operation from OperationFactory in a task run
 * by a two-thread pool whose priority queue puts the task nearest the focus index first. The maps,
 * lists and flag below are guarded by _lock, while operations, the executor and the purge manager
 * are called after the lock is released; purgeAndDestroy ends all of it.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.controller.CollectionScrollPositionManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The download manager of one collection screen (the caching window): it follows the screen's
 * scroll position and downloads the articles in the window of viewable elements, the one in focus
 * first, a few at a time (articles the user is not entitled to are left alone until an entitlement
 * arrives). The articles of the window are kept from purging while they are in it.
 * While a blocker is registered (a screen on top of this one), downloads are paused.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager {

    /**
     * Used as both core and maximum pool size; with an unbounded priority queue the pool never
     * grows past two threads, so further tasks wait in the queue.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 2;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    EntitlementService _entitlementService;

    private final CollectionElement _rootElement;
    private final boolean _isCachingEnabled;
    private final CollectionScrollPositionManager _scrollPositionManager;

    /**
     * Guards _requests, _heldTasks, _downloadBlockers, _windowArticles and _isDestroyed. Methods
     * copy what they need under it, then pause, resume, cancel or execute outside it.
     */
    private final Object _lock = new Object();
    // Requests not yet done, by article id.
    private final Map<String, ArticleDownloadRequest> _requests = new HashMap<>();
    // Tasks held back while blocked.
    private final List<ArticleDownloadFutureTask> _heldTasks = new ArrayList<>();
    /**
     * A set, so registering the same blocker twice counts once; downloads stay paused while it
     * holds any entry.
     */
    private final Set<Object> _downloadBlockers = new HashSet<>();
    // Articles kept from purging, by id.
    private final Map<String, Article> _windowArticles = new HashMap<>();
    /**
     * Volatile because updateWindow writes it outside _lock while the queue's comparator reads it
     * on other threads.
     */
    private volatile int _focusIndex = 0;
    /**
     * Set only by purgeAndDestroy; every later window update, request and unblock checks it under
     * _lock and then does nothing.
     */
    private boolean _isDestroyed = false;
    private final SignalFactory.SignalImpl<Article> _articleDownloadDoneSignal;

    /**
     * Idle threads end after 30 seconds (core threads too, see allowCoreThreadTimeOut in the
     * constructor). The priority queue is unbounded; 11 is only its starting capacity.
     */
    private final ThreadPoolExecutor _executor = new ThreadPoolExecutor(MAX_CONCURRENT_DOWNLOADS, MAX_CONCURRENT_DOWNLOADS,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
                @Override
                public int compare(Runnable a, Runnable b) {
                    // Smaller distance from the focus comes first. Example: focus 5, tasks at
                    // viewable indexes 3 and 9 have distances 2 and 4, so the task at index 3 runs
                    // first. Distances are at most Integer.MAX_VALUE / 2, so the subtraction does
                    // not overflow.
                    return getDistance(a) - getDistance(b);
                }
            }), ThreadUtils.getNamedThreadFactory("CollectionDownloadManager"));

    /**
     * Recomputes the window each time the screen's scroll position changes.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
                @Override
                public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
                    updateWindow();
                }
            };

    /**
     * Any entitlement change reruns the window, so an article skipped as not entitled is requested
     * once it becomes entitled.
     */
    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> entitledProductIds) {
            updateWindow();
        }
    };

    public CollectionDownloadManager(CollectionElement rootElement, boolean isCachingEnabled,
                                     CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory) {
        super(signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _articleDownloadDoneSignal = signalFactory.createSignal();
        _rootElement = rootElement;
        _isCachingEnabled = isCachingEnabled;
        _scrollPositionManager = scrollPositionManager;
        _executor.allowCoreThreadTimeOut(true);
        // Without caching or a scroll position manager no handler is registered and updateWindow
        // never runs, so this manager downloads nothing.
        if (_isCachingEnabled && _scrollPositionManager != null) {
            _scrollPositionManager.getPositionChangedSignal().add(_positionChangedHandler);
            _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
            // Takes in the current position at once instead of waiting for the first scroll.
            updateWindow();
        }
    }

    /**
     * Dispatched with the article when its download request ends, done or failed, on the thread
     * that ran it.
     */
    public Signal<Article> getArticleDownloadDoneSignal() {
        return _articleDownloadDoneSignal;
    }

    /**
     * Whether a download of the article is requested and not done yet.
     */
    public boolean isDownloadRequested(Article article) {
        synchronized (_lock) {
            // True from requestDownload until onRequestDone removes the entry, and false for
            // everything after purgeAndDestroy clears the map.
            return _requests.containsKey(article.getId());
        }
    }

    @Override
    Entity getEntity() {
        return _rootElement.getContentElement();
    }

    @Override
    void addDownloadBlocker(Object downloadBlocker, boolean forceAndLock) {
        List<ArticleDownloadRequest> toPause;
        synchronized (_lock) {
            // Only the change from no blockers to one blocker pauses anything; a second blocker is
            // just recorded and the method returns.
            boolean wasBlocked = !_downloadBlockers.isEmpty();
            _downloadBlockers.add(downloadBlocker);
            if (wasBlocked) {
                return;
            }
            // Holds both running and queued requests; pausing a queued one only changes its
            // operation's state before it starts.
            toPause = new ArrayList<>(_requests.values());
            // Queued tasks have not started their operations yet; they wait until unblocked.
            List<Runnable> queued = new ArrayList<>();
            // Draining keeps the idle pool threads from taking queued tasks while blocked. The
            // cast holds because this class only ever executes ArticleDownloadFutureTask objects.
            _executor.getQueue().drainTo(queued);
            for (Runnable runnable : queued) {
                _heldTasks.add((ArticleDownloadFutureTask) runnable);
            }
        }
        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing the downloads of %s", getEntity().getId());
        for (ArticleDownloadRequest request : toPause) {
            request.operation.pause();
        }
    }

    @Override
    void removeDownloadBlocker(Object downloadBlocker) {
        List<ArticleDownloadRequest> toResume;
        List<ArticleDownloadFutureTask> toSubmit;
        synchronized (_lock) {
            // Returns when the blocker was not registered, when other blockers remain, or after
            // destruction, so only the last removal resumes.
            if (!_downloadBlockers.remove(downloadBlocker) || !_downloadBlockers.isEmpty() || _isDestroyed) {
                return;
            }
            toResume = new ArrayList<>(_requests.values());
            toSubmit = new ArrayList<>(_heldTasks);
            _heldTasks.clear();
        }
        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming the downloads of %s", getEntity().getId());
        for (ArticleDownloadRequest request : toResume) {
            request.operation.resume();
        }
        // Held tasks go back through the priority queue, so they are ordered again by their
        // distance from the current focus.
        for (ArticleDownloadFutureTask task : toSubmit) {
            _executor.execute(task);
        }
    }

    /**
     * Stops all downloads for good, releases the window's articles for purging and stops following
     * the scroll position. Called when the screen goes away.
     */
    public void purgeAndDestroy() {
        List<ArticleDownloadRequest> toCancel;
        List<Article> toRelease;
        synchronized (_lock) {
            // Set first, under the lock, so a concurrent window update or request sees it and adds
            // nothing to the maps being cleared.
            _isDestroyed = true;
            toCancel = new ArrayList<>(_requests.values());
            _requests.clear();
            _heldTasks.clear();
            toRelease = new ArrayList<>(_windowArticles.values());
            _windowArticles.clear();
        }
        if (_scrollPositionManager != null) {
            _scrollPositionManager.getPositionChangedSignal().remove(_positionChangedHandler);
        }
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
        // shutdownNow interrupts running workers and removes queued tasks, which are dropped here;
        // cancelling each operation afterwards also covers those that were never started.
        _executor.shutdownNow();
        for (ArticleDownloadRequest request : toCancel) {
            request.operation.cancel();
        }
        for (Article article : toRelease) {
            // Releases every purge blocker that updateWindow registered for the articles still in
            // the window.
            _purgeManager.unregisterPurgeBlocker(article, this, false, true);
        }
        setHasPendingDownloads(false);
    }

    private void updateWindow() {
        CollectionScrollPosition position = _scrollPositionManager.getScrollPosition();
        List<CollectionElement> viewableElements = position == null ? null : position.getViewableElements();
        // With no viewable elements the window stays as it was, so its articles stay protected
        // from purging.
        if (viewableElements == null || viewableElements.isEmpty()) {
            return;
        }
        // Indexes are clamped to the list. Example: left -2, right 12 with 10 elements gives 0 to
        // 9; the focus index is kept unclamped.
        int left = Math.max(0, position.getLeftIndex());
        int right = Math.min(viewableElements.size() - 1, position.getRightIndex());
        _focusIndex = position.getFocusIndex();

        Map<String, Article> window = new HashMap<>();
        Map<String, CollectionElement> elements = new HashMap<>();
        Map<String, Integer> indexes = new HashMap<>();
        for (int i = left; i <= right; i++) {
            CollectionElement element = viewableElements.get(i);
            ContentElement<?> contentElement = element.getContentElement();
            // Only articles are downloaded; other content elements in the range are ignored.
            if (contentElement instanceof Article) {
                Article article = (Article) contentElement;
                window.put(article.getId(), article);
                elements.put(article.getId(), element);
                indexes.put(article.getId(), i);
            }
        }

        List<Article> added = new ArrayList<>();
        List<Article> removed = new ArrayList<>();
        synchronized (_lock) {
            if (_isDestroyed) {
                return;
            }
            // Example: old window {a, b}, new window {b, c} gives added [c] and removed [a]; b
            // keeps its purge blocker.
            for (Map.Entry<String, Article> entry : window.entrySet()) {
                if (!_windowArticles.containsKey(entry.getKey())) {
                    added.add(entry.getValue());
                }
            }
            for (Map.Entry<String, Article> entry : _windowArticles.entrySet()) {
                if (!window.containsKey(entry.getKey())) {
                    removed.add(entry.getValue());
                }
            }
            _windowArticles.clear();
            _windowArticles.putAll(window);
            // Gives already requested articles their new index so the queue's comparator uses
            // their current position.
            for (Map.Entry<String, ArticleDownloadRequest> entry : _requests.entrySet()) {
                Integer index = indexes.get(entry.getKey());
                if (index != null) {
                    entry.getValue().viewableIndex = index;
                }
            }
        }
        for (Article article : added) {
            // Registering only added and unregistering only removed articles keeps one blocker per
            // article while it stays in the window.
            _purgeManager.registerPurgeBlocker(article, this, true);
        }
        for (Article article : removed) {
            _purgeManager.unregisterPurgeBlocker(article, this, false, true);
        }

        for (Map.Entry<String, Article> entry : window.entrySet()) {
            Article article = entry.getValue();
            // Articles the user is not entitled to are skipped until an entitlement change reruns
            // the window.
            if ((!article.isInstalled() || !article.isParsed()) && article.isEntitled()) {
                requestDownload(elements.get(entry.getKey()), article, indexes.get(entry.getKey()));
            }
        }
    }

    private void requestDownload(CollectionElement element, Article article, int viewableIndex) {
        ArticleDownloadFutureTask task;
        boolean isBlocked;
        synchronized (_lock) {
            // An article already requested and not done is skipped, so repeated window updates
            // never start a second download of it.
            if (_isDestroyed || _requests.containsKey(article.getId())) {
                return;
            }
            Collection collection = (Collection) _rootElement.getContentElement();
            Operation<OperationProgress> operation =
                    _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection, element, article, false);
            final ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE,
                    element, article, viewableIndex, operation);
            // The operation's work-done signal ends the request, whether the work completed or
            // failed.
            operation.getWorkDoneSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(Operation<OperationProgress> op) {
                    onRequestDone(request);
                }
            });
            _requests.put(article.getId(), request);
            task = ArticleDownloadFutureTask.create(request);
            // While blocked, the new task is held and submitted only when the last blocker is
            // removed.
            isBlocked = !_downloadBlockers.isEmpty();
            if (isBlocked) {
                _heldTasks.add(task);
            }
        }
        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Requesting download of article %s", article.getId());
        setHasPendingDownloads(true);
        if (!isBlocked) {
            _executor.execute(task);
        }
    }

    private void onRequestDone(ArticleDownloadRequest request) {
        boolean hasPending;
        synchronized (_lock) {
            // Removes the entry only when it is this very request object, not another request
            // stored under the same article id.
            if (_requests.get(request.article.getId()) == request) {
                _requests.remove(request.article.getId());
            }
            hasPending = !_requests.isEmpty();
        }
        // Clears the pending flag only when the last request has ended.
        if (!hasPending) {
            setHasPendingDownloads(false);
        }
        // Dispatched on the thread that ended the operation, even when purgeAndDestroy has already
        // cleared the map.
        _articleDownloadDoneSignal.dispatch(request.article);
    }

    private int getDistance(Runnable runnable) {
        if (runnable instanceof ArticleDownloadFutureTask) {
            return Math.abs(((ArticleDownloadFutureTask) runnable).request.viewableIndex - _focusIndex);
        }
        // Runnables other than download tasks sort behind all download tasks.
        return Integer.MAX_VALUE / 2;
    }
}
