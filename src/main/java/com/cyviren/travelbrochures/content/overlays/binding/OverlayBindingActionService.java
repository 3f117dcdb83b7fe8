/*
 * Keeps a registry of live overlay views for one collection, keyed by their data id, and starts
 * button actions against it. Views add and remove themselves, as WebOverlayView does in its
 * constructor and in destroy. runActions builds a task through BindingsFactory and runs it on the
 * executor, and those tasks later call findOverlayView to resolve their targets. The registry
 * methods are synchronized, so registration, removal and lookup coming from different threads see
 * one consistent map.
 */
package com.cyviren.travelbrochures.content.overlays.binding;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * One per collection fragment: knows the overlay views shown, by overlay id, and runs the actions of
 * buttons against them.
 */
public class OverlayBindingActionService
{
    @Inject
    BindingsFactory _bindingsFactory;

    private final BackgroundExecutor _executor;
    private final CollectionFragment _collectionFragment;
    private final Map<String, IOverlayView<?>> _overlayViews = new HashMap<String, IOverlayView<?>>();
    /**
     * Null until postConstruct is called, and getCollectionContext returns null before then.
     */
    private CollectionContext _collectionContext = null;

    public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment collectionFragment)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _executor = executor;
        _collectionFragment = collectionFragment;
    }

    public void postConstruct(CollectionContext collectionContext)
    {
        _collectionContext = collectionContext;
    }

    public CollectionContext getCollectionContext()
    {
        return _collectionContext;
    }

    public synchronized void registerOverlayView(IOverlayView<?> view)
    {
        if (view.getData() != null && view.getData().id != null)
        {
            // A later view with the same id replaces the earlier one. Views without data or
            // without an id are never registered, so actions can never find them.
            _overlayViews.put(view.getData().id, view);
        }
    }

    public synchronized void unregisterOverlayView(IOverlayView<?> view)
    {
        // Removes the entry only if it still maps to this exact view, so destroying a view that
        // was replaced does not drop its replacement.
        if (view.getData() != null && view.getData().id != null && _overlayViews.get(view.getData().id) == view)
        {
            _overlayViews.remove(view.getData().id);
        }
    }

    public synchronized IOverlayView<?> findOverlayView(String overlayId)
    {
        return overlayId != null ? _overlayViews.get(overlayId) : null;
    }

    public void runActions(CollectionContext context, DynamicContentContext contentContext, List<ButtonOverlay.Action> actions)
    {
        // The task is built on the calling thread but runs on the executor, so this call returns
        // at once.
        _executor.execute(_bindingsFactory.createActionTask(this, context, contentContext, actions));
    }

    public void openLink(CollectionContext context, DynamicContentContext contentContext, String url, boolean openInApp)
    {
        _executor.execute(_bindingsFactory.createOpenLinkTask(context, contentContext, url, openInApp));
    }
}
