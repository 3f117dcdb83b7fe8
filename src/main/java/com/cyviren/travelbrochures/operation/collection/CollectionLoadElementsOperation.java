/*
 * Loads a collection's elements up to a given target synchronously, then persists the collection.
 */
package com.cyviren.travelbrochures.operation.collection;

import com.cyviren.travelbrochures.collectionview.controller.LoadAtTarget;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void> {

	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;

	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
		super(true);
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}

	@Override
	protected void doWork() throws Throwable {
		// persist runs only after loadAtSync returns normally; if loading throws, the collection
		// is not persisted.
		_collection.loadAtSync(_loadAtTarget);
		_collection.persist();
	}

}
