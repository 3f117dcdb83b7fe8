package com.cyviren.travelbrochures.model;

import java.io.Serializable;

/**
 * Where the reader is inside an element; stored serialized with its CollectionElement.
 */
public class ScrollPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * True when both positions show the same window of elements, so listeners need not be told.
	 * Positions without a window compare as wholes.
	 */
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		return equals(other);
	}
}
