package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The position inside a collection: the window of viewable elements shown (left to right), the
 * one in focus, and the focused element's name, which is what survives serialization. The chunk
 * and the viewable elements are only held in memory.
 */
public class CollectionScrollPosition extends ScrollPosition {
	private static final long serialVersionUID = 1L;

	private final int _leftIndex;
	private final int _rightIndex;
	private final int _focusIndex;
	private final String _focusEntityName;
	private final transient ISignalingPagedChunk _chunk;
	private final transient List<CollectionElement> _viewableElements;

	public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName,
			ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
		_leftIndex = leftIndex;
		_rightIndex = rightIndex;
		_focusIndex = focusIndex;
		_focusEntityName = focusEntityName;
		_chunk = chunk;
		_viewableElements = viewableElements;
	}

	/**
	 * A position known only by the name of the focused element.
	 */
	public CollectionScrollPosition(String focusEntityName) {
		this(0, 0, 0, focusEntityName, null, null);
	}

	public int getLeftIndex() {
		return _leftIndex;
	}

	public int getRightIndex() {
		return _rightIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	public String getFocusEntityName() {
		return _focusEntityName;
	}

	public ISignalingPagedChunk getChunk() {
		return _chunk;
	}

	public List<CollectionElement> getViewableElements() {
		return _viewableElements;
	}

	/**
	 * The position of the named element among the viewable elements, or -1.
	 */
	public int getViewablePosition(String entityName) {
		if (_viewableElements == null || entityName == null) {
			return -1;
		}
		for (int i = 0; i < _viewableElements.size(); i++) {
			ContentElement<?> contentElement = _viewableElements.get(i).getContentElement();
			if (contentElement != null && entityName.equals(contentElement.getName())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		if (!(other instanceof CollectionScrollPosition)) {
			return false;
		}
		CollectionScrollPosition position = (CollectionScrollPosition) other;
		return _leftIndex == position._leftIndex && _rightIndex == position._rightIndex
				&& _focusIndex == position._focusIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CollectionScrollPosition)) {
			return false;
		}
		CollectionScrollPosition position = (CollectionScrollPosition) o;
		// The chunk and the viewable list are compared by identity: a position over another
		// snapshot of the elements is another position.
		return equalsIntervalIndexWindow(position) && _chunk == position._chunk
				&& _viewableElements == position._viewableElements
				&& (_focusEntityName == null ? position._focusEntityName == null : _focusEntityName.equals(position._focusEntityName));
	}

	@Override
	public int hashCode() {
		int result = _leftIndex;
		result = 31 * result + _rightIndex;
		result = 31 * result + _focusIndex;
		result = 31 * result + (_focusEntityName == null ? 0 : _focusEntityName.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "[CollectionScrollPosition " + _leftIndex + "-" + _rightIndex + " focus " + _focusIndex + " " + _focusEntityName + "]";
	}
}
