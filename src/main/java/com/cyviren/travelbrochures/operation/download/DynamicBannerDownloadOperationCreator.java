/*
 * Builds a dynamic banner's update and download operation only when the OperationManager calls
 * createOperation, and passes whatever operation onDispatch receives to an optional completion
 * handler.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.signal.Signal;

/**
 * A dynamic banner's update and download request for the OperationManager: it makes the operation
 * when the request's turn comes, and passes the finished operation on to the completion handler.
 */
public class DynamicBannerDownloadOperationCreator implements OperationManager.OperationCreator, Signal.Handler<Operation> {

    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicBanner _dynamicBanner;
    private final Signal.Handler<Operation> _completionHandler;
    private final OperationFactory _operationFactory;

    public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement, DynamicBanner dynamicBanner,
                                                 Signal.Handler<Operation> completionHandler, OperationFactory operationFactory) {
        _collection = collection;
        _collectionElement = collectionElement;
        _dynamicBanner = dynamicBanner;
        _completionHandler = completionHandler;
        _operationFactory = operationFactory;
    }

    @Override
    public Operation<?> createOperation() {
        // Each call builds a new operation list from the factory with the same collection, element
        // and banner, with false as the last argument.
        return _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _dynamicBanner, false);
    }

    @Override
    public void onDispatch(Operation operation) {
        // A null completion handler is allowed; the dispatch then does nothing.
        if (_completionHandler != null) {
            _completionHandler.onDispatch(operation);
        }
    }
}
