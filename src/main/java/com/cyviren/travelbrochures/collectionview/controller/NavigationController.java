package com.cyviren.travelbrochures.collectionview.controller;

import android.content.Intent;
import android.net.Uri;

import com.cyviren.travelbrochures.InAppBrowserActivity;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.UriUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Navigation inside one collection (moving the focus, with a back history) and the handling of
 * navto, goto and other links. One per CollectionContext.
 */
public class NavigationController {

    /**
     * Travels with a scroll position change: who asked for it and whether the change is animated.
     */
    public static class ScrollDescriptor {
        public final Object source;
        public final boolean animate;

        public ScrollDescriptor(Object source, boolean animate) {
            this.source = source;
            this.animate = animate;
        }
    }

    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject ThreadUtils _threadUtils;

    private final BackStackManager _backStackManager;
    private CollectionContext _collectionContext;
    /**
     * A navto link whose target was not among the loaded elements while more were still loading;
     * it is followed again each time the elements change.
     */
    private Uri _pendingNavToUri = null;
    private int _sectionWaits = 0;

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _elementsChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            Uri pending = _pendingNavToUri;
            if (pending != null && change.getOldValue() != null && change.getNewValue() != null
                    && ((CollectionScrollPosition) change.getOldValue()).getViewableElements()
                    != ((CollectionScrollPosition) change.getNewValue()).getViewableElements()) {
                _pendingNavToUri = null;
                _collectionContext.getActivity().runOnUiThread(new PendingNavTo(pending));
            }
        }
    };

    private class PendingNavTo implements Runnable {
        private final Uri _uri;

        PendingNavTo(Uri uri) {
            _uri = uri;
        }

        @Override
        public void run() {
            handleNavToUri(_uri);
        }
    }

    public NavigationController(BackStackManager backStackManager) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _backStackManager = backStackManager;
    }

    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_elementsChangedHandler);
    }

    /**
     * Moves the focus to the given element of this collection. The element in focus before goes
     * onto the back history.
     */
    public void navTo(CollectionElement element, boolean animate) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "navTo %s", element);
        CollectionElement current = _collectionContext.getCollectionElementInFocus();
        if (current != null && current != element) {
            _backStackManager.push(current);
        }
        _collectionContext.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, animate), false);
    }

    /**
     * Goes back to the element in focus before the last navTo.
     *
     * @return false when this collection has no back history, so the caller goes back instead
     */
    public boolean handleBackNavigation() {
        CollectionElement previous = _backStackManager.pop();
        if (previous == null) {
            return false;
        }
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleBackNavigation to %s", previous);
        _collectionContext.getScrollPositionManager().setScrollPosition(previous, new ScrollDescriptor(this, true), false);
        return true;
    }

    public void clearBackStack() {
        _backStackManager.clear();
    }

    /**
     * Follows a navto link: navto://relative/{current|next|previous|first|last} moves inside this
     * collection, navto://{entityName} goes to the element of that name, here or in the collection
     * of the publication that holds it. A fragment "#N" then shows page N (0-based) of the target.
     */
    public void handleNavToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri %s", uri);
        String target = uri.getHost();
        if (target == null || target.isEmpty()) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "navto link without target: %s", uri);
            return;
        }
        int page = parsePage(uri.getFragment());
        CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        List<CollectionElement> viewable = position.getViewableElements() != null
                ? position.getViewableElements() : new ArrayList<CollectionElement>();
        int focusIndex = position.getFocusIndex();

        if ("relative".equalsIgnoreCase(target)) {
            String which = uri.getPathSegments().isEmpty() ? "current" : uri.getPathSegments().get(0).toLowerCase();
            int index;
            if ("next".equals(which)) {
                index = focusIndex + 1;
            } else if ("previous".equals(which)) {
                index = focusIndex - 1;
            } else if ("first".equals(which)) {
                index = 0;
            } else if ("last".equals(which)) {
                index = viewable.size() - 1;
            } else {
                index = focusIndex;
            }
            if (index < 0 || index >= viewable.size()) {
                DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "navto %s: no element at %d", uri, index);
                return;
            }
            goToElement(viewable.get(index), index != focusIndex, page);
            return;
        }

        for (CollectionElement element : viewable) {
            ContentElement<?> content = element.getContentElement();
            if (content != null && target.equals(content.getName())) {
                goToElement(element, true, page);
                return;
            }
        }
        ISignalingPagedChunk chunk = position.getChunk();
        if (chunk == null || !chunk.isComplete()) {
            // The elements of this collection are still loading: try again when they change.
            DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "navto %s waits for the elements of %s", uri,
                    _collectionContext.getCollection().getName());
            _pendingNavToUri = uri;
            return;
        }
        LoadAt loadAt = findElsewhere(target);
        if (loadAt == null && isSectionLoading() && _sectionWaits++ < 40) {
            // A section of the publication is still loading and may hold the target: look again shortly.
            _threadUtils.postOnUiThread(new PendingNavTo(uri), 250, false);
            return;
        }
        _sectionWaits = 0;
        if (loadAt == null) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "navto %s: no element named %s", uri, target);
            return;
        }
        _collectionContext.getActivity().navigateTo(loadAt, null);
        showPage(target, page, 0);
    }

    private void goToElement(CollectionElement element, boolean moveFocus, int page) {
        if (moveFocus) {
            boolean animate = _collectionContext.getCollection().isHorizontalNavigationEnabled();
            navTo(element, animate);
        }
        showPage(element.getContentElement().getName(), page, 0);
    }

    /**
     * Shows the page (none when negative) once the element of that name has the focus of the
     * activity's collection and its content is laid out: the focus moves, and an article opened
     * by the link downloads first. Gives up after about ten seconds.
     */
    private void showPage(final String entityName, final int page, final int tries) {
        if (page < 0) {
            return;
        }
        CollectionFragment fragment = _collectionContext.getActivity().getFocusCollectionFragment();
        AbstractEntityViewController controller = fragment != null ? fragment.getFocusController() : null;
        if (controller != null && entityName.equals(controller.getCollectionElement().getContentElement().getName())
                && controller.showPage(page)) {
            return;
        }
        if (tries >= 40) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Page %d of %s cannot be shown", page, entityName);
            return;
        }
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPage(entityName, page, tries + 1);
            }
        }, 250, false);
    }

    private static int parsePage(String fragment) {
        if (fragment == null) {
            return -1;
        }
        try {
            return Integer.parseInt(fragment.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Where an element outside this collection lives: the top-level collection, or a collection
     * among its elements (loaded ones only). A collection of that name opens itself.
     */
    private LoadAt findElsewhere(String entityName) {
        CollectionElement topLevelContent = _collectionContext.getDrawerCollectionElement();
        List<CollectionElement> topElements = loadedTopLevelElements();
        for (CollectionElement element : topElements) {
            ContentElement<?> content = element.getContentElement();
            if (content != null && entityName.equals(content.getName())) {
                if (content instanceof Collection) {
                    return new LoadAt(LoadAt.Type.LOAD_VIA_NAVTO, Integer.valueOf(element.getId()), null, null, _collectionContext, null);
                }
                return new LoadAt(LoadAt.Type.LOAD_VIA_NAVTO, Integer.valueOf(topLevelContent.getId()), null, entityName, _collectionContext, null);
            }
        }
        for (CollectionElement element : topElements) {
            ContentElement<?> content = element.getContentElement();
            if (content instanceof Collection && !content.isShell()) {
                for (CollectionElement child : loadedViewableElements((Collection) content)) {
                    ContentElement<?> childContent = child.getContentElement();
                    if (childContent != null && entityName.equals(childContent.getName())) {
                        return new LoadAt(LoadAt.Type.LOAD_VIA_NAVTO, Integer.valueOf(element.getId()), null, entityName, _collectionContext, null);
                    }
                }
            }
        }
        return null;
    }

    private boolean isSectionLoading() {
        for (CollectionElement element : loadedTopLevelElements()) {
            ContentElement<?> content = element.getContentElement();
            if (content instanceof Collection && loadedViewableElements((Collection) content).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loaded elements of the top-level collection; none without one.
     */
    private List<CollectionElement> loadedTopLevelElements() {
        CollectionElement topLevelContent = _collectionContext.getDrawerCollectionElement();
        if (topLevelContent == null || !(topLevelContent.getContentElement() instanceof Collection)) {
            return new ArrayList<>();
        }
        return loadedViewableElements((Collection) topLevelContent.getContentElement());
    }

    private static List<CollectionElement> loadedViewableElements(Collection collection) {
        if (collection.isShell() || collection.getLeadingChunk() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(collection.getLeadingChunk().getViewableElements());
    }

    /**
     * Follows a goto link, goto://{overlayId}#{stateId}: the overlay of that id in the content
     * shown goes to that state (to its next state without one).
     */
    public void handleGoToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri %s", uri);
        IOverlayView<?> overlayView = _collectionContext.getOverlayBindingActionService().findOverlayView(uri.getHost());
        if (!(overlayView instanceof IOverlayView.Stateful)) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "goto %s: no overlay with states of that id is shown", uri);
            return;
        }
        String state = uri.getFragment();
        if (state == null || state.isEmpty()) {
            ((IOverlayView.Stateful) overlayView).goToNextState();
        } else {
            ((IOverlayView.Stateful) overlayView).goToState(state);
        }
    }

    /**
     * Opens a link from content: navto and goto links as above; web and file links in the in-app
     * browser when openInApp, else (and any other link) in the app the system picks.
     *
     * @param contentContext the content the link comes from, may be null
     */
    public void handleUri(DynamicContentContext contentContext, Uri uri, boolean openInApp) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleUri %s (in app: %b)", uri, openInApp);
        String scheme = uri.getScheme();
        if ("navto".equalsIgnoreCase(scheme)) {
            handleNavToUri(uri);
        } else if ("goto".equalsIgnoreCase(scheme)) {
            handleGoToUri(uri);
        } else if (openInApp && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri))) {
            _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
            Intent intent = new Intent(_collectionContext.getActivity(), InAppBrowserActivity.class);
            intent.setData(uri);
            _collectionContext.getActivity().startActivity(intent);
        } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.HYPERLINK)) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "No app opens %s", uri);
        }
    }
}
