package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.image.RefCountedBitmap;
import com.cyviren.travelbrochures.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

/**
 * Turns an asset into a bitmap. render() does the work on the calling thread; renderAsync() queues it
 * on the renderer's scheduler, ordered by LoadPriority.
 */
public abstract class AbstractRenderer
{
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _scheduler;
    private Dimension _contentDeclaredSize = null;
    private float _renderScale = 1.0f;

    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler)
    {
        _scheduler = scheduler;
    }

    /**
     * Renders on the calling thread. May return null when the asset cannot be rendered.
     */
    public abstract RefCountedBitmap render();

    public ListenableFuture<RefCountedBitmap> renderAsync(LoadPriority priority)
    {
        ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>()
        {
            @Override
            public RefCountedBitmap call() throws Exception
            {
                return render();
            }
        });
        _scheduler.schedule(task, priority);
        return task;
    }

    /**
     * Moves a render from renderAsync that has not started yet in the queue.
     */
    public void updatePriority(ListenableFuture<RefCountedBitmap> render, LoadPriority priority)
    {
        _scheduler.updatePriority((ListenableFutureTask<?>) render, priority);
    }

    /**
     * Cancels a render from renderAsync; one that has not started leaves the queue.
     */
    public void cancel(ListenableFuture<RefCountedBitmap> render)
    {
        _scheduler.remove((ListenableFutureTask<?>) render);
        render.cancel(false);
    }

    /**
     * The asset's size as the article declares it, in article units.
     */
    public synchronized void setContentDeclaredSize(Dimension size)
    {
        _contentDeclaredSize = size;
    }

    public synchronized Dimension getContentDeclaredSize()
    {
        return _contentDeclaredSize;
    }

    /**
     * Bitmap pixels per article unit for the next render. Renderers of fixed-size images ignore it.
     */
    public synchronized void setRenderScale(float renderScale)
    {
        _renderScale = renderScale;
    }

    public synchronized float getRenderScale()
    {
        return _renderScale;
    }

    /**
     * True when a render at another scale gives a sharper bitmap.
     */
    public boolean isScalable()
    {
        return false;
    }
}
