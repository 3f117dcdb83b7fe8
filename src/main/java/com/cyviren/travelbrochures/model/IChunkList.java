package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The loaded chunks of a collection's elements, the leading chunk first. When two chunks meet,
 * they merge; the merged signal carries the old chunk as old value and the chunk it went into as
 * new value.
 */
public interface IChunkList {

	List<ISignalingPagedChunk> getChunks();

	Signal<PropertyChange<IChunkList>> getChunkMergedSignal();
}
