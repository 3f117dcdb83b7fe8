/*
 * Provides the common base for overlay views: it builds asset and child overlay views and keeps
 * them in one child list. A lifecycle delegate created in the constructor signals state and
 * visibility changes, and the handlers pass each change on to every child before calling the
 * subclass hooks. Children added later catch up to the current state when they are added. Scaling
 * changes recompute each child overlay's layout from its model bounds, and onMeasure sizes this
 * view from its own bounds. The view registers itself with the binding service in the constructor
 * and unregisters in destroy; destroy can be called more than once.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.ContentFactory;
import com.cyviren.travelbrochures.content.CrossfadeView;
import com.cyviren.travelbrochures.content.IContent;
import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The base of the overlay views: an overlay shown by crossfading between child views. It creates its
 * asset and child overlay views, passes its lifecycle state and scaling factor on to them, and
 * registers itself with the collection's OverlayBindingActionService so button actions can find it.
 */
public class CrossfadeOverlayView<T extends Overlay> extends CrossfadeView implements IOverlayView<T>
{
    protected static final long CROSSFADE_DURATION_MS = 300;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    ThreadUtils _threadUtils;

    protected final CollectionContext _context;
    protected final DynamicContentContext _contentContext;
    /**
     * The model this view shows; its bounds, in unscaled units, drive measuring and child layout.
     */
    protected final T _overlay;
    protected final IContentLifecycle _lifecycleDelegate;
    /**
     * Multiplier from model units to pixels; updated by setScalingFactor and used for every later
     * child layout.
     */
    protected float _scalingFactor;

    /**
     * Every child created through createAssetView or createChildOverlayView; each receives this
     * overlay's lifecycle state, visibility and scaling, and is destroyed with it.
     */
    private final List<IContent> _children = new ArrayList<IContent>();
    /**
     * Makes destroy idempotent and lets subclasses' delayed work check whether the view is gone.
     */
    private boolean _destroyed = false;

    public CrossfadeOverlayView(CollectionContext context, DynamicContentContext contentContext, T overlay, float scalingFactor)
    {
        super(context.getActivity());
        _context = context;
        _contentContext = contentContext;
        _overlay = overlay;
        _scalingFactor = scalingFactor;
        // The handler fields declared below are already set here, because instance field
        // initializers run before the rest of the constructor body.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createOverlayLifecycleDelegate(this, _signalFactory, _threadUtils);
        _lifecycleDelegate.getStateChangedSignal().add(_stateChangedHandler);
        _lifecycleDelegate.getVisibilityChangedSignal().add(_visibilityChangedHandler);
        // Registration is skipped when the collection has no binding service, and destroy checks
        // for the service again before unregistering.
        if (context.getOverlayBindingActionService() != null)
        {
            context.getOverlayBindingActionService().registerOverlayView(this);
        }
    }

    @Override
    public T getData()
    {
        return _overlay;
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    protected boolean isDestroyed()
    {
        return _destroyed;
    }

    private final Signal.Handler<IContentLifecycle> _stateChangedHandler = new Signal.Handler<IContentLifecycle>()
    {
        @Override
        public void onDispatch(IContentLifecycle delegate)
        {
            IContentLifecycle.LifecycleState state = delegate.getLifecycleState();
            int subPriority = delegate.getLoadPriority().getSubPriority();
            // Iterates over a copy so that a child added or removed during dispatch does not break
            // the loop.
            for (IContent child : new ArrayList<IContent>(_children))
            {
                // Children take the same state and load sub-priority as this overlay.
                child.getLifecycleDelegate().setLifecycleState(state, subPriority);
            }
            // The subclass hook runs after the children have been updated.
            onLifecycleStateChanged(state);
        }
    };

    private final Signal.Handler<Boolean> _visibilityChangedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean visible)
        {
            for (IContent child : new ArrayList<IContent>(_children))
            {
                if (visible)
                {
                    child.getLifecycleDelegate().onInView();
                }
                else
                {
                    child.getLifecycleDelegate().onExitInView();
                }
            }
            onVisibilityChanged(visible);
        }
    };

    /**
     * Called on the UI thread after the lifecycle state has been passed to the children.
     */
    protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState state)
    {
    }

    /**
     * Called on the UI thread when the overlay becomes visible (its element is in view) or stops
     * being visible.
     */
    protected void onVisibilityChanged(boolean visible)
    {
    }

    /**
     * A view of the asset filling this overlay. Its lifecycle follows this overlay's.
     */
    protected AssetView createAssetView(Asset asset)
    {
        AssetView view = _contentFactory.createAssetView(_context, asset, LoadPriority.ContentType.OVERLAY, _scalingFactor, 1.0f);
        // An asset fills the whole overlay, unlike child overlays, which are placed at their
        // bounds.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addChildContent(view);
        return view;
    }

    /**
     * The view of a child overlay, with layout params placing it at its bounds in this overlay.
     * Returns null for overlay types without a view.
     */
    protected IOverlayView<?> createChildOverlayView(Overlay child)
    {
        IOverlayView<?> view = _contentFactory.createOverlayView(_context, _contentContext, child, _scalingFactor);
        if (view != null)
        {
            view.getView().setLayoutParams(createLayoutParams(child.bounds));
            addChildContent(view);
        }
        return view;
    }

    protected FrameLayout.LayoutParams createLayoutParams(Rect bounds)
    {
        // With no bounds, the child fills this overlay.
        if (bounds == null)
        {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Bounds are scaled and rounded; for example, left 10, top 20, width 100 and height 50 at
        // factor 1.5 give a 150x75 view at margins 15 and 30.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * _scalingFactor),
                Math.round(bounds.height() * _scalingFactor));
        params.leftMargin = Math.round(bounds.left * _scalingFactor);
        params.topMargin = Math.round(bounds.top * _scalingFactor);
        return params;
    }

    /**
     * A child added after the state has changed is brought up to the current lifecycle state and,
     * if this overlay is visible, told it is in view.
     */
    private void addChildContent(IContent child)
    {
        _children.add(child);
        IContentLifecycle delegate = child.getLifecycleDelegate();
        // Guards calls made before the delegate exists, such as during construction.
        if (_lifecycleDelegate != null)
        {
            delegate.setLifecycleState(_lifecycleDelegate.getLifecycleState(), _lifecycleDelegate.getLoadPriority().getSubPriority());
            if (_lifecycleDelegate.isVisible())
            {
                delegate.onInView();
            }
        }
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd)
    {
        // Only the current factor is kept; the anchor factor is just passed on to the children.
        _scalingFactor = currentScalingFactor;
        for (IContent child : _children)
        {
            if (child instanceof AssetView)
            {
                ((AssetView) child).setScalingFactor(anchorScalingFactor, currentScalingFactor, null, onScaleEnd);
            }
            else if (child instanceof IOverlayView)
            {
                IOverlayView<?> childOverlayView = (IOverlayView<?>) child;
                childOverlayView.setScalingFactor(anchorScalingFactor, currentScalingFactor, null, onScaleEnd);
                // Child overlay positions are recomputed from their model bounds with the new
                // factor; asset children fill the overlay and need no new layout.
                childOverlayView.getView().setLayoutParams(createLayoutParams(childOverlayView.getData().bounds));
            }
        }
        // Forces a new measure pass, because onMeasure depends on _scalingFactor.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (_overlay != null && _overlay.bounds != null)
        {
            // resolveSize keeps the scaled size within the parent's limit; for example, width 200
            // at factor 0.5 wants 100, but an AT_MOST spec of 80 gives 80.
            int width = resolveSize(Math.round(_overlay.bounds.width() * _scalingFactor), widthMeasureSpec);
            int height = resolveSize(Math.round(_overlay.bounds.height() * _scalingFactor), heightMeasureSpec);
            // The resolved sizes are passed on as EXACTLY, so the base measures its children
            // against the overlay's fixed size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void destroy()
    {
        if (_destroyed)
        {
            return;
        }
        _destroyed = true;
        if (_context.getOverlayBindingActionService() != null)
        {
            _context.getOverlayBindingActionService().unregisterOverlayView(this);
        }
        // Handlers are removed before the delegate is destroyed, so no further state or visibility
        // dispatch reaches a destroyed view.
        _lifecycleDelegate.getStateChangedSignal().remove(_stateChangedHandler);
        _lifecycleDelegate.getVisibilityChangedSignal().remove(_visibilityChangedHandler);
        _lifecycleDelegate.destroy();
        // Only AssetView and IOverlayView children have destroy called; the list is cleared
        // afterwards either way.
        for (IContent child : _children)
        {
            if (child instanceof AssetView)
            {
                ((AssetView) child).destroy();
            }
            else if (child instanceof IOverlayView)
            {
                ((IOverlayView<?>) child).destroy();
            }
        }
        _children.clear();
    }

    @Override
    public String toString()
    {
        // Gives the class name followed by the overlay's string form, or "null" when there is no
        // overlay.
        return getClass().getSimpleName() + String.valueOf(_overlay);
    }
}
