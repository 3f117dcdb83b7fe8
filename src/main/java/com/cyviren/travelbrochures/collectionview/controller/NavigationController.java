package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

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

    private final BackStackManager _backStackManager;
    private CollectionContext _collectionContext;

    public NavigationController(BackStackManager backStackManager) {
        _backStackManager = backStackManager;
    }

    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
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
     * Follows a navto link (navto://relative/current#page and navto://entity-name).
     */
    public void handleNavToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri %s", uri);
        throw new UnsupportedOperationException("Not yet: navigation (navto links)");
    }

    /**
     * Follows a goto link.
     */
    public void handleGoToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri %s", uri);
        throw new UnsupportedOperationException("Not yet: navigation (goto links)");
    }

    /**
     * Opens a link from content: navto links as above, others in the in-app browser or outside.
     *
     * @param contentContext the content the link comes from, may be null
     */
    public void handleUri(DynamicContentContext contentContext, Uri uri, boolean isUserInitiated) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleUri %s", uri);
        throw new UnsupportedOperationException("Not yet: navigation (links from content)");
    }
}
