/*
 * Wraps an article download request in a FutureTask. Running the task resumes the request's
 * operation, blocks until that operation completes and then returns the same operation as the
 * result. Instances come only from create, and clone calls create again, so a copy shares the
 * request and its operation but has a fresh future state.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable {

    public enum DownloadTaskType {
        ARTICLE
    }

    public final ArticleDownloadRequest request;

    private ArticleDownloadFutureTask(
            final ArticleDownloadRequest request,
            Callable<Operation<OperationProgress>> callable) {
        super(callable);
        this.request = request;
    }

    @Override
    public String toString() {
        // For article "a1" at chunk 3 with viewable index 7 this gives "[article:a1,
        // articleIndex:3.7, type:ARTICLE]".
        return "[article:" + request.article.getId() +
                ", articleIndex:" + request.collectionElement.getChunkId() + "." + request.viewableIndex +
                ", type:" + request.type + "]";
    }

    public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
        Callable<Operation<OperationProgress>> callable =
                new Callable<Operation<OperationProgress>>() {
                    @Override
                    public Operation<OperationProgress> call() throws Exception {
                        try {
                            // The operation must be resumed first, or waitForCompletion could wait
                            // on work that never starts.
                            request.operation.resume();
                            request.operation.waitForCompletion();
                        } catch (InterruptedException e) {
                            // Interrupted while waiting; the operation is returned as it is.
                        }
                        return request.operation;
                    }
                };
        return new ArticleDownloadFutureTask(request, callable);
    }

    @Override
    public ArticleDownloadFutureTask clone() {
        return create(request);
    }
}
