/*
 * Asks a signaling paged chunk to load more elements using the stored option.
 */
package com.cyviren.travelbrochures.operation.collection;

import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void> {
	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;

	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements,
			ISignalingPagedChunk.LoadMoreOption option) {
		super(true);
		_elements = elements;
		_option = option;
	}

	@Override
	protected void doWork() throws Throwable {
		// _key is inherited from Operation and passed unchanged alongside the stored option.
		_elements.loadMore(_key, _option);
	}

}
