package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.browseview.view.UpdatePill;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * Controls the view of one element of the collection shown by a CollectionViewController: a browse
 * page (BrowseViewController) or an article (ArticleViewController).
 */
public abstract class AbstractEntityViewController {
    protected final CollectionContext _collectionContext;
    protected final CollectionElement _collectionElement;
    /** Distance of the element from the one in focus (0 = in focus). */
    protected int _windowOffset;
    protected final int _subPriority;
    protected final boolean _disableDownloads;

    protected AbstractEntityViewController(CollectionContext collectionContext, CollectionElement collectionElement,
                                           int windowOffset, int subPriority, boolean disableDownloads) {
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _windowOffset = windowOffset;
        _subPriority = subPriority;
        _disableDownloads = disableDownloads;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public int getWindowOffset() {
        return _windowOffset;
    }

    /**
     * The view this controller fills.
     */
    public abstract EntityView getView();

    /**
     * Called when the element comes into focus.
     */
    public abstract void onInView();

    /**
     * Called when the element leaves the focus.
     */
    public abstract void onExitInView();

    /**
     * Releases the view and everything the controller registered.
     */
    public abstract void onDestroy();

    /**
     * Shows the given page (0-based) of the element's content, as a navto link asks.
     *
     * @return false when the content has no such page (a browse page has none)
     */
    public boolean showPage(int pageIndex) {
        return false;
    }

    /**
     * The update pill is shown when a newer version of the element's content exists; a tap
     * switches to it. Only a browse page shows one (BrowseViewController); others ignore a tap.
     */
    public void onUpdatePillTapped(UpdatePill updatePill) {
    }
}
