package com.cyviren.travelbrochures.signal.collection;

import com.cyviren.travelbrochures.model.ChunkElementsAddedData;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.util.Collection;
import java.util.List;

/**
 * One chunk of a collection's elements, loaded page by page from the server. "Viewable" elements
 * are the ones that are shown (for example banners may not be). Adding elements dispatches the
 * elements added signal.
 */
public interface ISignalingPagedChunk extends OperationOwner {

    enum LoadMoreOption {
        NEXT
    }

    /**
     * True when every element of the chunk has been loaded.
     */
    boolean isComplete();

    /**
     * Number of elements loaded so far.
     */
    int currentSize();

    /**
     * Number of elements the chunk has on the server.
     */
    int totalSize();

    int currentViewableSize();

    CollectionElement getViewableElement(int index);

    Collection<CollectionElement> getViewableElements();

    /**
     * A copy of the loaded elements.
     */
    List<CollectionElement> getElementsClone();

    Signal<ChunkElementsAddedData> getElementsAddedSignal();

    /**
     * Loads the next page (per option) and adds its elements. The key must be valid for this
     * chunk. Runs synchronously.
     */
    void loadMore(ModificationKey key, LoadMoreOption option) throws Exception;
}
