package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.MainApplication;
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
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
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
import java.util.List;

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

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final LoadAt _loadAt;

    private final CollectionView _collectionView;
    private SplashScreenView _splashScreen = null;
    private CollectionContext _collectionContext = null;
    private AbstractEntityViewController _focusController = null;
    private boolean _destroyed = false;

    private final Runnable _showFocusRunnable = new Runnable() {
        @Override
        public void run() {
            showElementInFocus();
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            if ("scrollPosition".equals(change.getPropertyName())) {
                _threadUtils.runOnUiThread(_showFocusRunnable);
            }
        }
    };

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
                                    CollectionFragment fragment, LoadAt loadAt) {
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
        if (_loadAt == null) {
            _splashScreen = _viewFactory.createSplashScreenView(_activity, _collectionView);
            _collectionView.addView(_splashScreen);
        }

        final UnversionedReference publicationReference = MainApplication.getPublication();
        Publication publication = publicationReference != null ? (Publication) publicationReference.getCurrent() : null;
        if (publication == null) {
            throw new UnsupportedOperationException("Not yet: start (opening before the publication is loaded)");
        }
        final CollectionElement topLevelContent = publication.getTopLevelContent();
        final CollectionElement element = findCollectionElement(topLevelContent);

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
        final Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                if (_destroyed || _collectionContext != null) {
                    return;
                }
                if (((Collection) element.getContentElement()).isShell()) {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Could not open %s: its refresh failed", element);
                    return;
                }
                open(publicationReference, topLevelContent, element);
            }
        };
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
    @SuppressWarnings("unchecked")
    private void open(UnversionedReference publicationReference, CollectionElement topLevelContent, CollectionElement element) {
        String focusName = _loadAt != null ? _loadAt.getFocusEntityName() : null;
        if (focusName != null) {
            // The scroll position manager starts from the element's stored focus.
            element.setScrollPosition(new CollectionScrollPosition(focusName), new NavigationController.ScrollDescriptor(this, false), false);
        }

        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, element,
                publicationReference, topLevelContent, _fragment, _applicationDownloadManager, focusName != null);
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionHandler);
        _fragment.setCollectionContext(_collectionContext);

        loadElements(_collectionContext.getCollection(), focusName);
        showElementInFocus();
    }

    /**
     * Loads the collection's first elements (up to the element to focus) when none are loaded;
     * the scroll position manager follows the elements as they arrive.
     */
    private void loadElements(Collection collection, String focusName) {
        ISignalingPagedChunk chunk = collection.getLeadingChunk();
        // The first page may have come embedded in the collection's document; loading takes it
        // before asking the server for more.
        if (chunk == null || chunk.currentSize() > 0) {
            return;
        }
        try {
            Operation<?> operation = _operationFactory.createCollectionLoadElementsOperation(collection, new LoadAtTarget(focusName));
            operation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load the elements of %s", collection.getName());
        }
    }

    private CollectionElement findCollectionElement(CollectionElement topLevelContent) {
        if (_loadAt == null || _loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            return topLevelContent;
        }
        Integer id = _loadAt.getCollectionElementId();
        if (id == null) {
            throw new UnsupportedOperationException("Not yet: search and sideloading (opening " + _loadAt + ")");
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
     * Shows the element in focus, unless it is already shown. Nothing is shown while the
     * collection has no viewable elements.
     */
    private void showElementInFocus() {
        if (_collectionContext == null) {
            return;
        }
        CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        List<CollectionElement> elements = position != null ? position.getViewableElements() : null;
        int focusIndex = position != null ? position.getFocusIndex() : -1;
        if (elements == null || focusIndex < 0 || focusIndex >= elements.size()) {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "No element in focus in %s", _collectionContext.getCollection().getName());
            return;
        }
        CollectionElement focus = elements.get(focusIndex);
        if (_focusController != null && _focusController.getCollectionElement() == focus) {
            return;
        }

        AbstractEntityViewController previous = _focusController;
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

    public void onDestroy() {
        _destroyed = true;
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
