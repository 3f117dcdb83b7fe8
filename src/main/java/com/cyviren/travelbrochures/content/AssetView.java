package com.cyviren.travelbrochures.content;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.image.RefCountedBitmap;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * Shows an asset rendered to a bitmap. The view is the size of the renderer's content (its sub-page
 * region or declared size) times the scaling factor, so view pixels per article unit equal
 * _scalingFactor. Rendering starts when the lifecycle delegate first gets a state, or when the view
 * is attached, at the anchor scale; a scalable renderer renders again at the new anchor when a scale gesture ends.
 */
public class AssetView extends View implements IContent
{
    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    ThreadUtils _threadUtils;

    protected final CollectionContext _context;
    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final IContentLifecycle _lifecycleDelegate;
    protected float _scalingFactor;

    private final float _scalingFactorAdjuster;
    private final SignalFactory.SignalImpl<AssetView> _bitmapPostedSignal;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _destRect = new Rect();
    private float _anchorScalingFactor;
    private float _renderedAnchorScalingFactor = -1;
    private RefCountedBitmap _bitmap = null;
    private ListenableFuture<RefCountedBitmap> _pendingRender = null;
    private boolean _destroyed = false;

    public AssetView(CollectionContext context,
                     Asset asset,
                     AbstractRenderer renderer,
                     LoadPriority.ContentType contentType,
                     float anchorScalingFactor,
                     float scalingFactorAdjuster,
                     SignalFactory signalFactory)
    {
        super(context.getActivity());
        // Subclasses read injected fields right after this constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _asset = asset;
        _renderer = renderer;
        _scalingFactorAdjuster = scalingFactorAdjuster;
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = anchorScalingFactor * scalingFactorAdjuster;
        _bitmapPostedSignal = signalFactory.createSignal();

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createAssetLifecycleDelegate(this, contentType, signalFactory, _threadUtils);
        _lifecycleDelegate.getStateChangedSignal().add(_stateChangedHandler);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    public Asset getAsset()
    {
        return _asset;
    }

    public AbstractRenderer getRenderer()
    {
        return _renderer;
    }

    public float getScalingFactor()
    {
        return _scalingFactor;
    }

    /**
     * Dispatched on the UI thread each time a new bitmap is shown.
     */
    public Signal<AssetView> getBitmapPostedSignal()
    {
        return _bitmapPostedSignal;
    }

    public boolean hasBitmap()
    {
        return _bitmap != null;
    }

    /**
     * @param anchorScalingFactor  the scale the content settles at
     * @param currentScalingFactor the scale shown now, during a gesture
     * @param viewport             the visible part of this view, in view pixels; may be null
     * @param onScaleEnd           true when the gesture has ended
     */
    public void setScalingFactor(final float anchorScalingFactor,
                                 final float currentScalingFactor,
                                 final Rect viewport,
                                 final boolean onScaleEnd)
    {
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = currentScalingFactor * _scalingFactorAdjuster;
        requestLayout();
        invalidate();

        if (onScaleEnd && _renderer.isScalable() && _bitmap != null && anchorScalingFactor != _renderedAnchorScalingFactor)
        {
            startRender();
        }
    }

    private final Signal.Handler<IContentLifecycle> _stateChangedHandler = new Signal.Handler<IContentLifecycle>()
    {
        @Override
        public void onDispatch(IContentLifecycle delegate)
        {
            if (_bitmap == null && _pendingRender == null)
            {
                startRender();
            }
            else if (_pendingRender != null)
            {
                _renderer.updatePriority(_pendingRender, delegate.getLoadPriority());
            }
        }
    };

    /**
     * Queues a render at the anchor scale; a render still pending is cancelled.
     */
    public void startRender()
    {
        if (_destroyed)
        {
            return;
        }
        if (_pendingRender != null)
        {
            _renderer.cancel(_pendingRender);
        }
        final float anchor = _anchorScalingFactor;
        _renderer.setRenderScale(anchor * _scalingFactorAdjuster);
        final ListenableFuture<RefCountedBitmap> future = _renderer.renderAsync(_lifecycleDelegate.getLoadPriority());
        _pendingRender = future;
        future.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onRenderDone(future, anchor);
                    }
                });
            }
        }, MoreExecutors.directExecutor());
    }

    private void onRenderDone(ListenableFuture<RefCountedBitmap> future, float anchor)
    {
        if (future.isCancelled())
        {
            return;
        }
        RefCountedBitmap bitmap;
        try
        {
            bitmap = future.get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            DpsLog.e(DpsLogCategory.BITMAP, "Render failed for %s: %s", _renderer, e);
            bitmap = null;
        }
        if (future != _pendingRender || _destroyed)
        {
            if (bitmap != null)
            {
                bitmap.release();
            }
            return;
        }
        _pendingRender = null;
        if (bitmap != null)
        {
            _renderedAnchorScalingFactor = anchor;
            postBitmap(bitmap);
        }
    }

    /**
     * Shows the bitmap, releasing the one shown before. Runs on the UI thread.
     */
    protected void postBitmap(RefCountedBitmap bitmap)
    {
        RefCountedBitmap old = _bitmap;
        _bitmap = bitmap;
        if (old != null && old != bitmap)
        {
            old.release();
        }
        invalidate();
        _bitmapPostedSignal.dispatch(this);
    }

    /**
     * The content's size in article units: the renderer's declared size, or the bitmap's size at
     * its render scale.
     */
    protected float getContentWidth()
    {
        if (_renderer instanceof PdfAssetRenderer)
        {
            return ((PdfAssetRenderer) _renderer).getSubPageRegion().width();
        }
        if (_renderer.getContentDeclaredSize() != null)
        {
            return _renderer.getContentDeclaredSize().width;
        }
        if (_asset != null && _asset.size != null)
        {
            return _asset.size.width;
        }
        return _bitmap != null ? _bitmap.getWidth() : 0;
    }

    protected float getContentHeight()
    {
        if (_renderer instanceof PdfAssetRenderer)
        {
            return ((PdfAssetRenderer) _renderer).getSubPageRegion().height();
        }
        if (_renderer.getContentDeclaredSize() != null)
        {
            return _renderer.getContentDeclaredSize().height;
        }
        if (_asset != null && _asset.size != null)
        {
            return _asset.size.height;
        }
        return _bitmap != null ? _bitmap.getHeight() : 0;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Shown content renders even if no caching window has set its state yet.
        if (_bitmap == null && _pendingRender == null)
        {
            startRender();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = Math.round(getContentWidth() * _scalingFactor);
        int height = Math.round(getContentHeight() * _scalingFactor);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_bitmap != null && !_bitmap.isReleased())
        {
            _destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(_bitmap.getBitmap(), null, _destRect, _paint);
        }
    }

    /**
     * Releases the bitmap and stops loading. The view cannot be used afterwards.
     */
    public void destroy()
    {
        _destroyed = true;
        _lifecycleDelegate.getStateChangedSignal().remove(_stateChangedHandler);
        _lifecycleDelegate.destroy();
        if (_pendingRender != null)
        {
            _renderer.cancel(_pendingRender);
            _pendingRender = null;
        }
        if (_bitmap != null)
        {
            _bitmap.release();
            _bitmap = null;
        }
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + _renderer + ")";
    }
}
