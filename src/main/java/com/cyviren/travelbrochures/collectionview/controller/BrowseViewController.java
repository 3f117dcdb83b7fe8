/*
 * Builds and keeps the card list of a collection's browse page. The constructor wires the view's
 * listeners, adds a pin view for filtered collections and an update pill for unversioned
 * non-search elements, then subscribes to the collection and runs refreshCards. refreshCards
 * reuses or makes one Card per element of the leading chunk and starts the first load when the
 * chunk is empty. The chunk, collection and reference signals post a refresh, the pill check or a
 * version switch to the UI thread. Shell collections are refreshed first, scrolling near the end
 * loads more pages, and taps and impressions feed analytics and navigation.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.BannerEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.browseview.view.BrowseView;
import com.cyviren.travelbrochures.browseview.view.CardView;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.browseview.view.UpdatePill;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinView;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.ChunkElementsAddedData;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controls the BrowseView of a collection element: one card per element of the collection's
 * leading chunk, banners included, refreshed when elements are added or the collection changes.
 * A tap on a card opens its element in a new CollectionFragment on this collection.
 */
public class BrowseViewController extends AbstractEntityViewController {
    /**
     * All collaborators come in through the constructor; nothing in this class is injected by the
     * application graph.
     */
    private final ThreadUtils _threadUtils;
    private final BackgroundExecutor _executor;
    private final SettingsService _settingsService;
    private final DeviceUtils _deviceUtils;
    private final ViewFactory _viewFactory;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final BannerEvents _bannerEvents;
    private final SignalFactory _signalFactory;
    private final PurgeManager _purgeManager;
    private final AuthenticationModel _authenticationModel;
    private final SearchEvents _searchEvents;
    private final PinManager _pinManager;
    private final ChromeCustomization _chromeCustomization;

    /**
     * Not final: showCurrentVersion replaces it with the element's current content, and the change
     * handler and card map then follow the new collection.
     */
    private Collection _collection;
    private BrowseView _browseView;
    private PinView _pinView = null;
    /** Shown while a newer version of the collection is known; a tap switches to it. */
    private UpdatePill _updatePill = null;
    /**
     * Set only for an element that is neither a search collection nor versioned. While it is null
     * there is no update pill and no reference handler.
     */
    private UnversionedReference<?> _reference = null;
    /**
     * The leading chunk whose elements-added signal is subscribed. refreshCards moves the
     * subscription when the collection returns a different chunk.
     */
    private ISignalingPagedChunk _chunk = null;
    /** One card per element, kept so that cards (and their cached web views) survive refreshes. */
    private final Map<CollectionElement, Card> _cards = new HashMap<>();
    /** The cards tracked as impressions: each once, while the page is in view. */
    private final Set<Card> _impressions = new HashSet<>();
    /** Between onInView and onExitInView: the cards on screen are seen only then. */
    private boolean _isInView = false;
    /** The last load of more elements, so that only one runs at a time. */
    private Operation<?> _loadMoreOperation = null;
    /** The refresh of a shell collection, so that only one runs at a time. */
    private Operation<?> _refreshOperation = null;

    /**
     * One instance shared by the chunk and collection handlers, so both post the same refreshCards
     * to the UI thread.
     */
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCards();
        }
    };

    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            _threadUtils.runOnUiThread(_refreshRunnable);
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            _threadUtils.runOnUiThread(_refreshRunnable);
        }
    };

    private final Runnable _updatePillRunnable = new Runnable() {
        @Override
        public void run() {
            showUpdatePill();
        }
    };

    private final Runnable _showCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            showCurrentVersion();
        }
    };

    @SuppressWarnings("rawtypes")
    private final Signal.Handler<List> _referenceChangedHandler = new Signal.Handler<List>() {
        @Override
        public void onDispatch(List changes) {
            for (Object change : changes) {
                // A change to the property named current means a new version became the element's
                // content, so the page switches to it. Any other change reruns the pill check.
                // Each change posts its own runnable, so a list of three changes posts three.
                boolean isCurrent = "current".equals(((PropertyChange<?>) change).getPropertyName());
                _threadUtils.runOnUiThread(isCurrent ? _showCurrentRunnable : _updatePillRunnable);
            }
        }
    };

    /**
     * The view calls this when scrolling nears the end of the cards; loadMoreElements decides
     * whether a load starts.
     */
    private final Runnable _nearEndListener = new Runnable() {
        @Override
        public void run() {
            loadMoreElements();
        }
    };

    /** The loading card goes once the load of more elements is done: its page has arrived, or it failed. */
    private final Runnable _loadMoreDoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (_browseView != null) {
                _browseView.setLoading(false);
            }
        }
    };

    private final Signal.Handler<Operation<Void>> _loadMoreDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            // The signal fires once the operation's work is done, whether it succeeded or failed.
            // The view update is posted to the UI thread.
            _threadUtils.runOnUiThread(_loadMoreDoneRunnable);
        }
    };

    private final BrowseView.OnCardShownListener _cardShownListener = new BrowseView.OnCardShownListener() {
        @Override
        public void onCardShown(Card card) {
            // Set.add returns false for a card already tracked, so each card is counted once for
            // the controller's life. A card shown while out of view is not added, so it can still
            // be counted when onInView replays the shown cards.
            if (!_isInView || !_impressions.add(card)) {
                return;
            }
            CollectionElement element = card.getCollectionElement();
            // Only articles, collections and banners send an event. A card of any other kind is
            // still added to the set.
            if (element.getContentElement() instanceof Article) {
                _articleEvents.trackImpression(element);
            } else if (element.getContentElement() instanceof Collection) {
                _collectionEvents.trackImpression(element);
            } else if (element.getContentElement() instanceof Banner || element.getContentElement() instanceof DynamicBanner) {
                _bannerEvents.trackImpression(element);
            }
        }
    };

    /** Keeps the pin button and the update pill below the app bar while the bar shows. */
    private final ViewTreeObserver.OnGlobalLayoutListener _appBarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Looked up on every layout pass, because the app bar belongs to the activity and can
            // be missing.
            View appBar = _collectionContext.getActivity().findViewById(R.id.app_bar_layout);
            if (_browseView == null || appBar == null) {
                return;
            }
            int[] bar = new int[2];
            int[] page = new int[2];
            appBar.getLocationInWindow(bar);
            _browseView.getLocationInWindow(page);
            // The overlap of the bar's bottom over the page's top, in window pixels. A bar at 0
            // with height 56 over a page at 24 gives 32, a page at 80 gives max(0, -24) = 0, and a
            // hidden bar gives 0.
            float below = appBar.isShown() ? Math.max(0, bar[1] + appBar.getHeight() - page[1]) : 0;
            // Both overlays get the same shift; either one is null when the page has no pin view
            // or no pill.
            for (View view : new View[] {_pinView, _updatePill}) {
                if (view != null) {
                    view.setTranslationY(below);
                }
            }
        }
    };

    private final CardView.OnCardTappedListener _cardTappedListener = new CardView.OnCardTappedListener() {
        @Override
        public void onCardTapped(CardView cardView) {
            openCard(cardView);
        }
    };

    public BrowseViewController(CollectionContext collectionContext, CollectionElement collectionElement, int windowOffset,
                                int subPriority, boolean disableDownloads, ThreadUtils threadUtils,
                                BackgroundExecutor executor, SettingsService settingsService, DeviceUtils deviceUtils,
                                ViewFactory viewFactory, NetworkUtils networkUtils, CollectionEvents collectionEvents,
                                ArticleEvents articleEvents, BannerEvents bannerEvents, SignalFactory signalFactory,
                                PurgeManager purgeManager, AuthenticationModel authenticationModel,
                                SearchEvents searchEvents, PinManager pinManager, ChromeCustomization chromeCustomization) {
        super(collectionContext, collectionElement, windowOffset, subPriority, disableDownloads);
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _viewFactory = viewFactory;
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _bannerEvents = bannerEvents;
        _signalFactory = signalFactory;
        _purgeManager = purgeManager;
        _authenticationModel = authenticationModel;
        _searchEvents = searchEvents;
        _pinManager = pinManager;
        _chromeCustomization = chromeCustomization;

        // The element's content must be a Collection, or this cast throws.
        _collection = (Collection) collectionElement.getContentElement();
        _browseView = (BrowseView) _viewFactory.createBrowseView(collectionContext.getActivity());
        _browseView.setCollectionContext(collectionContext);
        _browseView.setOnCardTappedListener(_cardTappedListener);
        _browseView.setOnNearEndListener(_nearEndListener);
        _browseView.setOnCardShownListener(_cardShownListener);
        // Only a FilteredCollection gets a pin view.
        if (_collection instanceof FilteredCollection) {
            // The "save to device" button of this collection, in the browse page's top corner.
            _pinView = _viewFactory.createPinView(collectionContext.getActivity(), _browseView);
            _pinView.setCollection(collectionElement, (FilteredCollection) _collection);
            ((FrameLayout.LayoutParams) _pinView.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
            _browseView.addView(_pinView);
        }

        // Search collections and versioned elements never get a reference, so they never show an
        // update pill.
        if (!_collection.isSearch() && !collectionElement.isVersioned()) {
            _reference = collectionElement.getUnversionedReference();
        }
        if (_reference != null) {
            _updatePill = _viewFactory.createUpdatePill(collectionContext.getActivity(), _browseView);
            _updatePill.setViewController(this);
            _browseView.addView(_updatePill);
            // The handler is added before the first pill check, so a change that arrives in
            // between is still seen.
            addReferenceHandler();
            showUpdatePill();
        }
        // Registered on the activity's decor view, which outlives this page; onDestroy removes it.
        collectionContext.getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(_appBarLayoutListener);

        // Subscribed before the first refreshCards, so a change during that refresh still posts
        // another refresh.
        _collection.getChangedSignal().add(_collectionChangedHandler);
        refreshCards();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addReferenceHandler() {
        ((Signal) _reference.getChangedSignal()).add(_referenceChangedHandler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void removeReferenceHandler() {
        ((Signal) _reference.getChangedSignal()).remove(_referenceChangedHandler);
    }

    /**
     * Shows the update pill while the reference knows a newer version than the one shown.
     */
    private void showUpdatePill() {
        if (_updatePill == null) {
            return;
        }
        // Compares references: the pill shows only when the reference can update and its latest
        // version is not the very collection on screen.
        boolean canUpdate = _reference.canUpdate() && _reference.getLatest() != _collection;
        _updatePill.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the element's current version in place of the one shown: its cards, loaded anew.
     */
    private void showCurrentVersion() {
        // When the element's content is still the collection shown, there is nothing to switch, so
        // only the pill is checked again. After onDestroy the pill is null and this does nothing.
        if (_browseView == null || _collectionElement.getContentElement() == _collection) {
            showUpdatePill();
            return;
        }
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Browse page of %s shows version %s", _collection.getName(),
                _collectionElement.getContentElement().getVersion());
        // Everything tied to the old version goes: its change handler, its chunk subscription, its
        // cards and the running-operation guards. The new version's cards are then made and
        // prefetched fresh, and its loads can start.
        _collection.getChangedSignal().remove(_collectionChangedHandler);
        if (_chunk != null) {
            _chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            _chunk = null;
        }
        _cards.clear();
        _loadMoreOperation = null;
        _refreshOperation = null;
        _collection = (Collection) _collectionElement.getContentElement();
        // The pin view is pointed at the new version only when that version is a
        // FilteredCollection too.
        if (_pinView != null && _collection instanceof FilteredCollection) {
            _pinView.setCollection(_collectionElement, (FilteredCollection) _collection);
        }
        _collection.getChangedSignal().add(_collectionChangedHandler);
        showUpdatePill();
        refreshCards();
    }

    /**
     * Makes the newer version current; the browse page then shows it (showCurrentVersion).
     */
    @Override
    public void onUpdatePillTapped(UpdatePill updatePill) {
        if (_reference == null) {
            return;
        }
        // Hidden at once. reference.update runs on the background executor, and the resulting
        // change to current comes back through the reference handler as showCurrentVersion.
        updatePill.setVisibility(View.GONE);
        final UnversionedReference<?> reference = _reference;
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Updating %s to its latest version", reference.getEntityId());
                reference.update(false);
            }
        });
    }

    public Collection getCollection() {
        return _collection;
    }

    /**
     * Rebuilds the card list from the leading chunk's elements, banners included.
     */
    private void refreshCards() {
        if (_browseView == null) {
            return;
        }
        if (_collection.isShell()) {
            // Only the reference is known: the refresh brings the collection's document, and
            // its change signal brings us back here.
            refreshShell();
            return;
        }
        ISignalingPagedChunk chunk = _collection.getLeadingChunk();
        // The collection can hand out a different leading chunk after a refresh. The subscription
        // then moves to the new chunk and the old one is released.
        if (chunk != _chunk) {
            if (_chunk != null) {
                _chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            }
            _chunk = chunk;
            if (_chunk != null) {
                _chunk.getElementsAddedSignal().add(_elementsAddedHandler);
            }
        }
        List<Card> cards = new ArrayList<>();
        // Taken before the rebuild, so the search event below fires only when the page goes from
        // no cards to some.
        boolean wasEmpty = _cards.isEmpty();
        if (_chunk != null) {
            // Cards are reused by element. With old cards for A and B and a chunk that now holds B
            // and C, B keeps its card, C gets a new prefetched card and A's card is dropped.
            Map<CollectionElement, Card> previous = new HashMap<>(_cards);
            _cards.clear();
            for (CollectionElement element : _chunk.getElementsClone()) {
                Card card = previous.get(element);
                if (card == null) {
                    card = new Card(element);
                    prefetch(card);
                }
                _cards.put(element, card);
                cards.add(card);
            }
        }
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Browse page of %s shows %d cards", _collection.getName(), cards.size());
        _browseView.setCards(cards);
        // totalSize is read from _chunk, which is non-null here because the cards came from it.
        if (_collection.isSearch() && wasEmpty && !cards.isEmpty()) {
            _searchEvents.trackSearchViewResults(cards.get(0).getCollectionElement(), _chunk.totalSize());
        }

        // An empty chunk triggers the first load. Its elements come back through the chunk's
        // signal, which calls refreshCards again with currentSize above zero.
        if (_chunk != null && _chunk.currentSize() == 0) {
            loadFirstElements();
        }
    }

    /**
     * Loads the first elements: the page embedded in the collection's document, or else the
     * first page from the server.
     */
    private void loadFirstElements() {
        // Shares the _loadMoreOperation guard with loadMoreElements, so a first load and a
        // next-page load never run together.
        if (_disableDownloads || (_loadMoreOperation != null && !_loadMoreOperation.isDone())) {
            return;
        }
        try {
            OperationFactory operationFactory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
            // Kept in _loadMoreOperation, so the guard above sees it while it runs.
            _loadMoreOperation = operationFactory.createCollectionLoadElementsOperation(_collection, new LoadAtTarget(null));
            _loadMoreOperation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load the elements of %s", _collection.getName());
        }
    }

    /**
     * Prefetches what a new card leads to, unless downloads are disabled.
     */
    private void prefetch(Card card) {
        if (_disableDownloads) {
            return;
        }
        try {
            // Each new card gets one prefetch list. Reused cards are not prefetched again, because
            // refreshCards calls this only for new cards.
            MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).createPrefetchCardOperationsList(card).start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to prefetch a card of %s", _collection.getName());
        }
    }

    private void refreshShell() {
        // Only one refresh runs at a time. A refresh that throws leaves _refreshOperation at its
        // earlier value, so the next refreshCards can try again.
        if (_disableDownloads || (_refreshOperation != null && !_refreshOperation.isDone())) {
            return;
        }
        try {
            _refreshOperation = _collection.refresh();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to refresh %s", _collection.getName());
        }
    }

    /**
     * Starts loading the next page of the collection's elements, unless all are loaded or a load
     * is running. The added elements arrive through the chunk's signal.
     */
    private void loadMoreElements() {
        // Nothing loads when the chunk is missing or complete, when downloads are off, or while a
        // first or next load is still running.
        if (_chunk == null || _chunk.isComplete() || _disableDownloads
                || (_loadMoreOperation != null && !_loadMoreOperation.isDone())) {
            return;
        }
        try {
            CollectionLoadMoreElementsOperation operation = _collection.loadMoreElements(_chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            _loadMoreOperation = operation;
            // The loading card is shown before the done handler is added.
            _browseView.setLoading(true);
            operation.getWorkDoneSignal().add(_loadMoreDoneHandler);
            // An operation that finished before the handler was added sends no dispatch to clear
            // the loading card, so the done runnable runs here directly.
            if (operation.isDone()) {
                _loadMoreDoneRunnable.run();
            }
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load more elements of %s", _collection.getName());
        }
    }

    /**
     * Opens the card's element: a new fragment on this collection with the element in focus. A
     * banner's card follows the banner's tap action instead.
     */
    private void openCard(CardView cardView) {
        CollectionElement element = cardView.getCard().getCollectionElement();
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Opening card %s", element.getContentElement().getName());
        if (element.getContentElement() instanceof Article) {
            // The click is tracked, with this page's element as the source, before the element is
            // opened or found not viewable.
            _articleEvents.trackClick(element, _collectionElement);
        } else if (element.getContentElement() instanceof Collection) {
            _collectionEvents.trackClick(element, _collectionElement);
        } else if (element.getContentElement() instanceof Banner || element.getContentElement() instanceof DynamicBanner) {
            _bannerEvents.trackClick(element, _collectionElement);
        }
        if (!element.isViewable()) {
            // A banner opens no page: its tap action, when it has one, is followed as a link in
            // content is.
            String tapAction = element.getContentElement() instanceof Banner ? ((Banner) element.getContentElement()).getTapAction() : null;
            // A banner without a tap action, or a non-viewable element of another kind, does
            // nothing beyond the tracked click.
            if (tapAction != null) {
                _collectionContext.getNavigationController().handleUri(null, Uri.parse(tapAction), true);
            }
            return;
        }
        // Search results are never stored: their fragment searches again for the same keyword.
        LoadAt loadAt = _collection.isSearch()
                ? new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, null, _collection.getSearchKeyword(),
                        element.getContentElement().getName(), _collectionContext, null)
                : new LoadAt(LoadAt.Type.LOAD_VIA_COLLECTION_ELEMENT, Integer.valueOf(_collectionElement.getId()),
                        null, element.getContentElement().getName(), _collectionContext, null);
        // Only an ImageCardView is passed along with the LoadAt; other card views pass null.
        _collectionContext.getActivity().navigateTo(loadAt, cardView instanceof ImageCardView ? cardView : null);
    }

    @Override
    public EntityView getView() {
        return _browseView;
    }

    @Override
    public void onInView() {
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Browse page in view: %s", _collection.getName());
        // Open and view are tracked on every entry into view, not only the first.
        _collectionEvents.trackOpen(_collectionElement, _collectionContext);
        _collectionEvents.trackView(_collectionElement, _collectionContext);
        _isInView = true;
        // The shown listener skipped cards that were on screen while the page was out of view.
        // Replaying them now counts each one not yet tracked.
        for (Card card : _browseView.getShownCards()) {
            _cardShownListener.onCardShown(card);
        }
        _browseView.setCardsOnFocus(true);
    }

    @Override
    public void onExitInView() {
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Browse page out of view: %s", _collection.getName());
        _isInView = false;
        _browseView.setCardsOnFocus(false);
    }

    @Override
    public void onDestroy() {
        // Listeners go first. Runnables already posted to the UI thread still run but stop at the
        // null checks on _browseView and _updatePill.
        _collectionContext.getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(_appBarLayoutListener);
        _collection.getChangedSignal().remove(_collectionChangedHandler);
        if (_reference != null) {
            removeReferenceHandler();
            // Unlinking the pill stops its taps from reaching this controller once it is
            // destroyed.
            _updatePill.setViewController(null);
            _updatePill = null;
        }
        if (_chunk != null) {
            _chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            _chunk = null;
        }
        if (_pinView != null) {
            _pinView.setCollection(null, null);
            _pinView = null;
        }
        if (_browseView != null) {
            _browseView.onDestroy();
            _browseView = null;
        }
        _cards.clear();
    }
}
