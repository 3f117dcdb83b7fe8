/*
 * Loads a collection's paged chunks from the database, ordered by start index, the first time
 * getChunks or getLeadingChunk is called, and keeps them in memory after that. A search collection
 * skips the query. When the query finds nothing or fails, one leading chunk made by the collection
 * is added, so the list holds at least one entry once loaded. Callers get a copy of the list.
 */
package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The chunks of one collection, read from the database once. The leading chunk (the one starting
 * at the collection's first element) is created when the collection has none.
 */
public class CollectionChunks implements IChunkList {
	/**
	 * The constructor calls this factory, so it must be injected before any instance is created.
	 */
	@Inject static SignalFactory _signalFactory;

	private final Collection _collection;
	private final List<ISignalingPagedChunk> _chunks = new ArrayList<ISignalingPagedChunk>();
	private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
	private boolean _hasLoaded = false;

	public CollectionChunks(Collection collection) {
		_collection = collection;
		_chunkMergedSignal = _signalFactory.createSignal();
	}

	private synchronized void load() {
		if (_hasLoaded) {
			return;
		}
		// Set before the query, so a failed query is only logged once and never retried; the
		// leading-chunk fallback still runs.
		_hasLoaded = true;
		if (!_collection.isSearch()) {
			try {
				List<PagedChunk> chunks;
				synchronized (PagedChunk.DATABASE_LOCK) {
					chunks = PagedChunk.getDao().queryBuilder()
							.orderBy("startIndex", true)
							.where().eq("collectionId", _collection)
							.query();
				}
				for (PagedChunk chunk : chunks) {
					// Ties each loaded row to this in-memory collection object.
					chunk.setCollection(_collection);
					_chunks.add(chunk);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the chunks of %s", _collection);
			}
		}
		if (_chunks.isEmpty()) {
			_chunks.add(_collection.createLeadingChunk());
		}
	}

	@Override
	public synchronized List<ISignalingPagedChunk> getChunks() {
		load();
		// A copy, so callers cannot change the cached list.
		return new ArrayList<ISignalingPagedChunk>(_chunks);
	}

	/**
	 * The chunk starting at the collection's first element.
	 */
	public synchronized PagedChunk getLeadingChunk() {
		load();
		// Index 0 holds the chunk with the lowest start index, or the created leading chunk. The
		// cast assumes it is a PagedChunk.
		return (PagedChunk) _chunks.get(0);
	}

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
		return _chunkMergedSignal;
	}
}
