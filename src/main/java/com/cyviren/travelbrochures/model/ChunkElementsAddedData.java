package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Dispatched by a chunk when a page of elements was added to it.
 */
public class ChunkElementsAddedData {
	public final ISignalingPagedChunk chunk;
	public final List<CollectionElement> elements;

	public ChunkElementsAddedData(ISignalingPagedChunk chunk, List<CollectionElement> elements) {
		this.chunk = chunk;
		this.elements = elements;
	}
}
