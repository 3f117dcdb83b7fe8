/*
 * Gathers the article elements from the collection's loaded chunks, then for each entitled article
 * runs one update and download operation list, waiting for it before starting the next. The child
 * in flight is kept in _currentOperation under _lock, so pause, resume and cancel on this
 * operation are passed on to it. A PinOperationProgress is advanced after every element, skipped
 * or failed ones included, and the first failure is thrown once all articles have been tried.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads every article of a pinned collection (the elements loaded in its chunks), one after
 * the other, reporting the share of articles done as progress. Articles the user is not entitled
 * to are skipped. A failed article does not stop the others; the operation then fails with the
 * first failure.
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress>
{
    @Inject
    OperationFactory _operationFactory;

    private final FilteredCollection _collection;
    private final String _collectionId;

    private final Object _lock = new Object();
    /**
     * Null before the first child and between children; set and cleared only by doWork.
     */
    private Operation<?> _currentOperation;

    public PinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection, SignalFactory signalFactory)
    {
        super(false);
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        List<CollectionElement> articleElements = new ArrayList<>();
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
        {
            for (CollectionElement element : chunk.getElementsClone())
            {
                ContentElement<?> contentElement = element.getContentElement();
                if (contentElement instanceof Article)
                {
                    articleElements.add(element);
                }
            }
        }
        DpsLog.d(DpsLogCategory.PINNING, "Pinning %d article(s) of Collection %s", articleElements.size(), _collectionId);

        // The maximum is at least 1: with no articles it is 1 and the current value stays 0.
        PinOperationProgress progress = new PinOperationProgress(Math.max(1, articleElements.size()));
        updateProgress(progress);
        Throwable firstFailure = null;
        int done = 0;
        for (CollectionElement element : articleElements)
        {
            checkForInterruption();
            Article article = (Article) element.getContentElement();
            if (!article.isEntitled())
            {
                DpsLog.d(DpsLogCategory.PINNING, "Not pinning article %s: not entitled", article.getId());
            }
            else
            {
                Operation<OperationProgress> operation =
                        _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, element, article, false);
                synchronized (_lock)
                {
                    _currentOperation = operation;
                }
                try
                {
                    operation.start();
                    if (getState() == OperationState.PAUSED)
                    {
                        operation.pause();
                    }
                    operation.waitForCompletion();
                }
                finally
                {
                    // Cleared in finally so pause, resume and cancel never reach a finished child,
                    // even when waiting throws.
                    synchronized (_lock)
                    {
                        _currentOperation = null;
                    }
                }
                // A cancelled child gives this operation's own interruption check a chance to end
                // the loop; when only the child was cancelled it is recorded as a failure below.
                if (operation.getState() == OperationState.CANCELLED)
                {
                    checkForInterruption();
                }
                // Only the first failure is kept. Example: A completes, B fails with X, C fails
                // with Y; all three are tried and X is thrown.
                if (operation.getState() != OperationState.COMPLETED && firstFailure == null)
                {
                    firstFailure = operation.getThrowable() != null ? operation.getThrowable()
                            : new IllegalStateException("Article download did not complete: " + article.getId());
                }
            }
            // Skipped and failed articles count as done, so with four articles progress reads 2 of
            // 4 after the second, whatever happened to it.
            progress.setCurrentProgress(++done);
            updateProgress(progress);
        }
        if (firstFailure != null)
        {
            throw firstFailure;
        }
    }

    @Override
    public boolean pause()
    {
        // The child is paused only when this operation itself changed to paused.
        boolean paused = super.pause();
        Operation<?> current = getCurrentOperation();
        if (paused && current != null)
        {
            current.pause();
        }
        return paused;
    }

    @Override
    public boolean resume()
    {
        boolean resumed = super.resume();
        Operation<?> current = getCurrentOperation();
        if (resumed && current != null)
        {
            current.resume();
        }
        return resumed;
    }

    @Override
    public boolean cancel()
    {
        // The child is read before this operation is cancelled and cancelled only when that cancel
        // succeeded.
        Operation<?> current = getCurrentOperation();
        boolean cancelled = super.cancel();
        if (cancelled && current != null)
        {
            current.cancel();
        }
        return cancelled;
    }

    private Operation<?> getCurrentOperation()
    {
        // Reading under _lock sees the child that doWork last stored or cleared.
        synchronized (_lock)
        {
            return _currentOperation;
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
