/*
 * Holds what is needed to download one article: its type, collection element, article, the
 * operation doing the work and a viewable index. Only viewableIndex and the handler can change
 * after construction. viewableIndex is volatile, so a write from one thread is visible to readers
 * on others, such as ArticleDownloadFutureTask.toString.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.signal.Signal;

class ArticleDownloadRequest {

    public final ArticleDownloadFutureTask.DownloadTaskType type;
    public final CollectionElement collectionElement;
    public final Article article;
    public final Operation<OperationProgress> operation;
    public volatile int viewableIndex;

    private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

    public ArticleDownloadRequest(
            ArticleDownloadFutureTask.DownloadTaskType type,
            CollectionElement collectionElement,
            Article article,
            int viewableIndex,
            Operation<OperationProgress> operation) {
        this.type = type;
        this.collectionElement = collectionElement;
        this.article = article;
        this.viewableIndex = viewableIndex;
        this.operation = operation;
    }

    public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> stateChangedHandler) {
        // A second non-null set throws, even with the same handler; a null set leaves the slot
        // open for a later call.
        if (this.stateChangedHandler != null){
            throw new IllegalStateException("Only set the state changed handler once");
        }

        this.stateChangedHandler = stateChangedHandler;
    }
}
