/*
 * Opens one collection screen for a fragment and keeps what it shows in step with the collection's
 * focus. start finds the app's publication, or loads it on the background executor when it is
 * missing or a shell. It then picks the collection element the LoadAt names and refreshes a shell
 * collection, after which open builds the CollectionContext and registers a handler on its scroll
 * position manager. Each later "scrollPosition" change comes back on the UI thread to
 * onFocusChanged, which either shows the single browse-page controller or pages the viewable
 * elements through ElementsAdapter, whose swipes feed new positions back to the manager.
 * _destroyed and onDestroy make pending callbacks return and release the controllers, the context
 * and the handler.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.view.CollectionView;
import com.cyviren.travelbrochures.collectionview.view.SplashScreenView;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.content.MemoryManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.placeholder.peekaboo.PeekabooManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;
import com.cyviren.travelbrochures.webview.DpsCordovaWebViewFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Controls the view of one CollectionFragment: finds the collection element its LoadAt names,
 * builds the CollectionContext for it and shows the element in focus through an entity view
 * controller (a browse page or an article), following the focus as it moves.
 */
public class CollectionViewController {
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject PeekabooManager _peekabooManager;
    @Inject NetworkUtils _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject AuthenticationModel _authenticationModel;
    @Inject DpsCordovaWebViewFactory _webViewFactory;
    @Inject PinManager _pinManager;
    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;

    /**
     * A null _loadAt opens the app's first collection: start then adds a splash screen, and
     * findCollectionElement returns the top-level content.
     */
    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final LoadAt _loadAt;

    private final CollectionView _collectionView;
    /**
     * Set only in start with a null LoadAt, and kept until the first browse page or paged element
     * is shown; both show paths dismiss it once and then null it.
     */
    private SplashScreenView _splashScreen = null;
    /**
     * Null until open runs and again after onDestroy; most methods return early while it is null,
     * so callbacks that arrive before opening or after destruction do nothing.
     */
    private CollectionContext _collectionContext = null;
    /**
     * The controller whose view is in view: the browse page's own controller, or the adapter's
     * controller at the focus index when elements are paged.
     */
    private AbstractEntityViewController _focusController = null;
    private ElementsAdapter _elementsAdapter = null;
    /**
     * Fixed once in open: true selects the single browse-page controller, false the paged
     * elements; onFocusChanged and showElementInFocus branch on it.
     */
    private boolean _showBrowsePage = false;
    /**
     * Set first in onDestroy, and checked by the UI-thread callbacks that can run after it: the
     * loaded publication, the refreshed collection and the failure toast.
     */
    private boolean _destroyed = false;

    /**
     * Registered on the scroll position manager in open and removed in onDestroy. Other property
     * names are ignored. An extra that is not a ScrollDescriptor becomes null, which pages the
     * elements without animation and, on the browse page, moves nothing.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            if ("scrollPosition".equals(change.getPropertyName())) {
                final NavigationController.ScrollDescriptor descriptor = change.getExtra() instanceof NavigationController.ScrollDescriptor
                        ? (NavigationController.ScrollDescriptor) change.getExtra() : null;
                // Posted to the UI thread because onFocusChanged changes views, whichever thread
                // dispatched the change.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFocusChanged(descriptor);
                    }
                });
            }
        }
    };

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
                                    CollectionFragment fragment, LoadAt loadAt) {
        // Injection has to run first, since _viewFactory, used just below, is one of the injected
        // fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _loadAt = loadAt;
        _collectionView = _viewFactory.createCollectionFragmentLayout(activity);
    }

    public CollectionView getView() {
        return _collectionView;
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /**
     * Opens the element the LoadAt names (the top-level content when there is none) and shows
     * its element in focus. The first collection of the app opens behind the splash screen. A
     * collection known only by reference (a shell) is refreshed first.
     */
    public void start() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Opening collection view at %s", _loadAt);
        // Added before any loading starts, so it covers the screen until showElementInFocus or
        // showElements dismisses it.
        if (_loadAt == null) {
            _splashScreen = _viewFactory.createSplashScreenView(_activity, _collectionView);
            _collectionView.addView(_splashScreen);
        }

        UnversionedReference<Publication> publicationReference = MainApplication.getPublication();
        Publication publication = publicationReference != null ? publicationReference.getCurrent() : null;
        // A missing or shell publication cannot give a top-level content, so it is loaded in the
        // background and opened from there; otherwise opening runs at once, up to any collection
        // refresh.
        if (publication == null || publication.isShell()) {
            loadPublication();
            return;
        }
        openPublication(publicationReference);
    }

    /**
     * Loads the publication the settings name in the background: the one stored, else the shell
     * refreshed from the delivery server. Then it becomes the app's publication and opens; a
     * failure is told to the reader as showOpenFailure does.
     */
    private void loadPublication() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final UnversionedReference<Publication> reference;
                try {
                    reference = _entityFactory.getOrCreatePublicationReference();
                    Publication publication = reference.getCurrent();
                    // Only a shell publication is refreshed. waitForCompletion blocks this
                    // background thread, and a failed refresh rethrows its throwable into the
                    // catch below.
                    if (publication.isShell()) {
                        Operation<?> refresh = publication.refresh();
                        refresh.waitForCompletion();
                        if (refresh.getThrowable() != null) {
                            throw refresh.getThrowable();
                        }
                        reference.update(true);
                    }
                } catch (Throwable t) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, t, "Failed to load the publication");
                    // Offline, the reader hears of the network; else of the failure, or of the
                    // server that did not answer.
                    final Throwable failure = !_networkUtils.isOnline()
                            ? new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network. ", t, null, 0)
                            : t instanceof ViewerException ? t
                            : new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "No answer. ", t, null, 0);
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOpenFailure(failure);
                        }
                    });
                    return;
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread because the fragment may have been destroyed
                        // during the load; a publication that is still a shell after its refresh
                        // is only logged, with no message to the reader.
                        if (_destroyed || reference.getCurrent().isShell()) {
                            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Could not open %s", reference);
                            return;
                        }
                        // Set as the app's publication before opening, since createSearchElement
                        // reads MainApplication.getPublication().
                        MainApplication.setPublication(reference);
                        openPublication(reference);
                    }
                });
            }
        });
    }

    /**
     * Opens the chosen element at once when its collection is complete. For a shell collection it
     * starts a refresh and opens when the refresh's work-done signal fires. A refresh that cannot
     * even start is logged, and nothing opens.
     */
    private void openPublication(final UnversionedReference<Publication> publicationReference) {
        Publication publication = publicationReference.getCurrent();
        final CollectionElement topLevelContent = publication.getTopLevelContent();
        final CollectionElement element = findCollectionElement(topLevelContent);

        // Assumes the chosen element's content is a Collection, whether it is the top-level
        // content, a stored element or a search element.
        Collection collection = (Collection) element.getContentElement();
        if (!collection.isShell()) {
            open(publicationReference, topLevelContent, element);
            return;
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Refreshing %s before opening it", collection.getName());
        final Operation<?> refresh;
        try {
            refresh = collection.refresh();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to refresh %s", collection.getName());
            return;
        }
        // The _collectionContext check lets it open at most once, since it can run both from the
        // signal and from the isDone check below.
        final Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                if (_destroyed || _collectionContext != null) {
                    return;
                }
                // The refresh is judged by whether the collection is still a shell, not by the
                // operation's result; its throwable reaches the reader only if it is a
                // ViewerException.
                if (((Collection) element.getContentElement()).isShell()) {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Could not open %s: its refresh failed", element);
                    showOpenFailure(refresh.getThrowable());
                    return;
                }
                open(publicationReference, topLevelContent, element);
            }
        };
        // The handler is added before isDone is checked, so a refresh that finishes in between is
        // still caught by one of the two paths.
        refresh.getWorkDoneSignal().add(new Signal.Handler() {
            @Override
            public void onDispatch(Object operation) {
                _threadUtils.runOnUiThread(openRunnable);
            }
        });
        if (refresh.isDone()) {
            openRunnable.run();
        }
    }

    /**
     * Builds the CollectionContext for the element and shows its element in focus.
     */
    private void open(UnversionedReference<Publication> publicationReference, CollectionElement topLevelContent, CollectionElement element) {
        // focusName decides both the starting scroll position and, below, whether the browse page
        // is shown.
        String focusName = _loadAt != null ? _loadAt.getFocusEntityName() : null;
        if (focusName != null) {
            // The scroll position manager starts from the element's stored focus.
            element.setScrollPosition(new CollectionScrollPosition(focusName), new NavigationController.ScrollDescriptor(this, false), false);
        }

        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, element,
                publicationReference, topLevelContent, _fragment, _applicationDownloadManager, focusName != null);
        // Opened without an element to focus, a collection shows its browse page unless it opens
        // to its content.
        _showBrowsePage = focusName == null && _collectionContext.getCollection().getOpenTo() != Collection.OpenTo.CONTENT_VIEW;
        // Registered once the context exists and before anything is shown, so later position
        // changes, such as those from loading elements, reach onFocusChanged.
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionHandler);
        _fragment.setCollectionContext(_collectionContext);

        if (!_showBrowsePage) {
            // The browse page loads its own first elements.
            loadElements(_collectionContext.getCollection(), focusName);
        }
        // Without loaded elements, showElements finds no focus and returns; the elements appear
        // when a later position change comes through the handler.
        showElementInFocus();
    }

    /**
     * Loads the collection's first elements (up to the element to focus) when none are loaded;
     * the scroll position manager follows the elements as they arrive.
     */
    private void loadElements(Collection collection, String focusName) {
        // Nothing is loaded when the collection has no leading chunk or the chunk already holds
        // elements; only an empty chunk starts a load.
        ISignalingPagedChunk chunk = collection.getLeadingChunk();
        // The first page may have come embedded in the collection's document; loading takes it
        // before asking the server for more.
        if (chunk == null || chunk.currentSize() > 0) {
            return;
        }
        try {
            // The LoadAtTarget carries the focus name, which is null when no entity was asked for;
            // a DoubleStartException from start is only logged.
            Operation<?> operation = _operationFactory.createCollectionLoadElementsOperation(collection, new LoadAtTarget(focusName));
            operation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load the elements of %s", collection.getName());
        }
    }

    /**
     * Cases are tried in order. No LoadAt or a top-level LoadAt gives the top-level content. A
     * search LoadAt gives a new search element without needing an id. Otherwise the id is looked
     * up in the database, and a missing id, a missing row or an SQLException all fall back to the
     * top-level content.
     */
    private CollectionElement findCollectionElement(CollectionElement topLevelContent) {
        if (_loadAt == null || _loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            return topLevelContent;
        }
        Integer id = _loadAt.getCollectionElementId();
        if (_loadAt.getType() == LoadAt.Type.LOAD_VIA_SEARCH) {
            return createSearchElement(_loadAt.getCollectionEntityName());
        }
        if (id == null) {
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "%s names no collection element, opening the top-level content", _loadAt);
            return topLevelContent;
        }
        try {
            synchronized (CollectionElement.DATABASE_LOCK) {
                CollectionElement element = CollectionElement.getDao().queryForId(id);
                if (element != null) {
                    return element;
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load collection element %d", id);
        }
        DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Collection element %d not found, opening the top-level content", id);
        return topLevelContent;
    }

    /**
     * The results of a search for the keyword: a new search collection (never stored), known only
     * by reference until its refresh asks the delivery server's search for it, and its element.
     */
    private CollectionElement createSearchElement(String keyword) {
        // Relies on the app's publication having been set, which start or loadPublication does
        // before this runs.
        Publication publication = MainApplication.getPublication().getCurrent();
        String publicationId = publication.getPublicationId();
        // Each search is an entity of its own name, so that results of earlier searches never
        // stand in for it.
        String name = "search-" + Long.toString(System.currentTimeMillis(), 36);
        CollectionDescriptor descriptor = (CollectionDescriptor) EntityFactory.createReference(
                "/publication/" + publicationId + "/view/" + name, EntityType.VIEW);
        // Uri.encode percent-encodes the keyword; a null keyword searches for the empty string,
        // while searchKeyword keeps the null.
        descriptor.selfHref = "/search/" + publicationId + "/" + name + "?q=" + Uri.encode(keyword == null ? "" : keyword);
        descriptor.isSearch = true;
        descriptor.searchKeyword = keyword;
        Collection collection = (Collection) _entityFactory.getOrCreateEntity(descriptor);
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Searching for \"%s\" as %s", keyword, name);
        return _entityFactory.createCollectionElement(null, collection, 0, 0, null, null, false);
    }

    /**
     * Tells the reader why the collection could not be opened (a search without results says
     * so), and leaves it when it was opened on top of another.
     */
    private void showOpenFailure(Throwable throwable) {
        // Anything that is not a ViewerException, including null from a refresh that ended without
        // a throwable, is dropped without a message, as is any failure after onDestroy.
        if (!(throwable instanceof ViewerException) || _destroyed) {
            return;
        }
        Toast.makeText(_activity, ((ViewerException) throwable).getUserFacingErrorMessage(), Toast.LENGTH_LONG).show();
        // Pops only when the back stack has an entry, so the app's first collection stays in place
        // after a failure.
        if (_activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            _activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the element in focus, unless it is already shown. Nothing is shown while the
     * collection has no viewable elements.
     */
    private void showElementInFocus() {
        if (_collectionContext == null) {
            return;
        }
        CollectionElement focus;
        // The browse page always shows the opened element itself; the paged path is handed to
        // showElements.
        if (_showBrowsePage) {
            focus = _collectionContext.getCollectionElement();
        } else {
            showElements(false);
            return;
        }
        // Compared by identity, so a repeated call for the same element keeps the existing
        // controller.
        if (_focusController != null && _focusController.getCollectionElement() == focus) {
            return;
        }

        AbstractEntityViewController previous = _focusController;
        // The new controller is made and its view set before the previous one leaves view and is
        // destroyed; the new one is told it is in view last.
        _focusController = _controllerFactory.createEntityViewController(_collectionContext, focus, 0, 0, true, false);
        _collectionView.setEntityView(_focusController.getView());
        if (previous != null) {
            previous.onExitInView();
            previous.onDestroy();
        }
        _focusController.onInView();

        if (_splashScreen != null) {
            _splashScreen.dismiss();
            _splashScreen = null;
        }
    }

    /**
     * Follows a move of the focus. On the browse page, a move made by navigation (a link, the
     * drawer) opens the element in a new fragment, the way a card does; else the elements follow.
     */
    private void onFocusChanged(NavigationController.ScrollDescriptor descriptor) {
        if (_collectionContext == null) {
            return;
        }
        // When elements are paged, moves from swipes, navigation and loading all update the pager
        // the same way, animated only when the descriptor asks for it.
        if (!_showBrowsePage) {
            showElements(descriptor != null && descriptor.animate);
            return;
        }
        // Only a move whose source is a NavigationController opens a new fragment; moves whose
        // source is this controller, and any others, leave the browse page as it is.
        if (descriptor != null && descriptor.source instanceof NavigationController) {
            CollectionElement focus = _collectionContext.getCollectionElementInFocus();
            if (focus != null && focus.getContentElement() != null) {
                // The new LoadAt names this collection element and the focused entity's name, so
                // the new fragment's open gets a focus name and pages the elements instead of
                // showing the browse page.
                LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_COLLECTION_ELEMENT, Integer.valueOf(_collectionContext.getCollectionElement().getId()),
                        null, focus.getContentElement().getName(), _collectionContext, null);
                _activity.navigateTo(loadAt, null);
            }
        }
    }

    /**
     * Shows the viewable elements side by side with the one in focus in view. Swiping moves the
     * focus when the collection allows horizontal navigation. Nothing is shown while the
     * collection has no viewable elements.
     */
    private void showElements(boolean animate) {
        CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        List<CollectionElement> elements = position != null ? position.getViewableElements() : null;
        int focusIndex = position != null ? position.getFocusIndex() : -1;
        // A missing position, missing elements or a focus index outside 0 to size-1 shows nothing;
        // for example, focus index 3 with three viewable elements is rejected.
        if (elements == null || focusIndex < 0 || focusIndex >= elements.size()) {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "No element in focus in %s", _collectionContext.getCollection().getName());
            return;
        }
        // Created once and reused on each call; onDestroy detaches it from the view and drops it.
        if (_elementsAdapter == null) {
            _elementsAdapter = new ElementsAdapter();
            _collectionView.setPagerAdapter(_elementsAdapter, _pageChangeListener);
        }
        // Read again on each call, so a change to the collection's horizontal navigation setting
        // takes effect on the next position change.
        _collectionView.setSwipeEnabled(_collectionContext.getCollection().isHorizontalNavigationEnabled());
        // The adapter gets the elements before the pager is moved, so the focus index is among its
        // pages.
        _elementsAdapter.setElements(elements, focusIndex);
        _collectionView.setCurrentElement(focusIndex, animate);

        // getController makes the focus's controller now if the pager has not instantiated it yet.
        AbstractEntityViewController focus = _elementsAdapter.getController(focusIndex);
        if (focus != _focusController) {
            AbstractEntityViewController previous = _focusController;
            _focusController = focus;
            // The previous controller only leaves view: it still belongs to the adapter, which
            // destroys it when its page is destroyed or in destroyAll.
            if (previous != null) {
                previous.onExitInView();
            }
            _focusController.onInView();
        }

        if (_splashScreen != null) {
            _splashScreen.dismiss();
            _splashScreen = null;
        }
    }

    /**
     * The controller of the element in focus, or null while none is shown.
     */
    public AbstractEntityViewController getFocusController() {
        return _focusController;
    }

    /**
     * A swipe that settles on another element moves the focus there.
     */
    private final ViewPager.SimpleOnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // Returns on the page already in focus and on indexes past the elements, so only a
            // real move reaches the manager.
            if (_collectionContext == null) {
                return;
            }
            CollectionScrollPositionManager manager = _collectionContext.getScrollPositionManager();
            CollectionScrollPosition position = manager.getScrollPosition();
            List<CollectionElement> elements = position.getViewableElements();
            if (index == position.getFocusIndex() || elements == null || index >= elements.size()) {
                return;
            }
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Swiped to element %d of %s", index, _collectionContext.getCollection().getName());
            // Tracked before the element's view, which then reports the scroll as its referral.
            CollectionElement element = elements.get(index);
            if (element.getContentElement() instanceof Article) {
                MainApplication.getApplication().getApplicationGraph().get(ArticleEvents.class).trackScroll(element);
            } else if (element.getContentElement() instanceof Collection) {
                MainApplication.getApplication().getApplicationGraph().get(CollectionEvents.class).trackScroll(element);
            }
            // The new position puts index in each of its three index slots and names the element's
            // content. With this controller as the descriptor's source, a change that comes back
            // through _scrollPositionHandler pages with animation and is never taken for
            // navigation.
            manager.setScrollPosition(new CollectionScrollPosition(index, index, index, element.getContentElement().getName(),
                    position.getChunk(), elements), new NavigationController.ScrollDescriptor(CollectionViewController.this, true), false, false);
        }
    };

    /**
     * One page per viewable element. The pager keeps the pages next to the one in view; each has
     * its entity view controller, made with its distance from the focus when it is first needed.
     */
    private class ElementsAdapter extends PagerAdapter {
        /**
         * A copy of the viewable elements; it is replaced, never changed in place.
         */
        private List<CollectionElement> _elements = new ArrayList<>();
        /**
         * Keyed by identity, so two equal but distinct element objects get separate controllers;
         * entries leave in destroyItem and destroyAll.
         */
        private final Map<CollectionElement, AbstractEntityViewController> _controllers = new IdentityHashMap<>();
        /**
         * The focus index from the last setElements; getController measures each new controller's
         * offset from it.
         */
        private int _focusIndex = 0;

        void setElements(List<CollectionElement> elements, int focusIndex) {
            _focusIndex = focusIndex;
            // The same size with every old member still present, in any order, keeps the current
            // list and pages: [A, B] followed by [B, A] changes only _focusIndex, while [A, B]
            // followed by [A, B, C] notifies the pager.
            if (elements.size() != _elements.size() || !elements.containsAll(_elements)) {
                _elements = new ArrayList<>(elements);
                notifyDataSetChanged();
            }
        }

        AbstractEntityViewController getController(int index) {
            CollectionElement element = _elements.get(index);
            AbstractEntityViewController controller = _controllers.get(element);
            if (controller == null) {
                // Offset example: with focus index 3, index 4 gives NEAR_RIGHT, index 2 NEAR_LEFT,
                // index 6 FAR_RIGHT and index 0 FAR_LEFT, and only offset 0 is made as in view. A
                // cached controller keeps the offset it was made with.
                int offset = index - _focusIndex;
                WindowLocation location = offset == 0 ? WindowLocation.IN_VIEW
                        : offset == 1 ? WindowLocation.NEAR_RIGHT : offset == -1 ? WindowLocation.NEAR_LEFT
                        : offset > 0 ? WindowLocation.FAR_RIGHT : WindowLocation.FAR_LEFT;
                controller = _controllerFactory.createEntityViewController(_collectionContext, element, offset,
                        location.getSubPriorityWithinWindow(), offset == 0, false);
                _controllers.put(element, controller);
            }
            return controller;
        }

        @Override
        public int getCount() {
            return _elements.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            AbstractEntityViewController controller = getController(index);
            View view = controller.getView();
            // A cached controller's view can still have a parent, and Android throws when a view
            // that already has a parent is added to another.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return controller;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            AbstractEntityViewController controller = (AbstractEntityViewController) object;
            container.removeView(controller.getView());
            // The controller in focus keeps its map entry and stays alive; it goes only through a
            // focus switch followed by its page's destruction, or through destroyAll.
            if (controller == _focusController) {
                return;
            }
            _controllers.remove(controller.getCollectionElement());
            controller.onDestroy();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((AbstractEntityViewController) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Elements no longer in the list return POSITION_NONE, so after notifyDataSetChanged
            // the pager destroys their pages; the rest move to their new index.
            int index = _elements.indexOf(((AbstractEntityViewController) object).getCollectionElement());
            return index >= 0 ? index : POSITION_NONE;
        }

        /**
         * Destroys every cached controller, the one in focus included, then forgets them all.
         */
        void destroyAll() {
            for (AbstractEntityViewController controller : _controllers.values()) {
                controller.onDestroy();
            }
            _controllers.clear();
        }
    }

    /**
     * Order matters here. _destroyed is set first so pending UI-thread callbacks return. The
     * adapter is detached from the view before its controllers are destroyed, and _focusController
     * is nulled there because destroyAll has already destroyed it. On the browse-page path there
     * is no adapter, so the focus controller is destroyed by itself. The handler is removed before
     * the context is destroyed.
     */
    public void onDestroy() {
        _destroyed = true;
        if (_elementsAdapter != null) {
            _collectionView.setPagerAdapter(null, null);
            _elementsAdapter.destroyAll();
            _elementsAdapter = null;
            _focusController = null;
        }
        if (_focusController != null) {
            _focusController.onDestroy();
            _focusController = null;
        }
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionHandler);
            _collectionContext.onDestroy();
            _collectionContext = null;
        }
        _collectionView.setEntityView(null);
    }
}
