package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * A card on a browse page: one element of the collection shown with its card template.
 */
public class Card {
	private final CollectionElement _collectionElement;

	public Card(CollectionElement collectionElement) {
		_collectionElement = collectionElement;
	}

	public CollectionElement getCollectionElement() {
		return _collectionElement;
	}

	public ContentElement<?> getContentElement() {
		return _collectionElement.getContentElement();
	}

	public CardTemplate getCardTemplate() {
		return _collectionElement.getCardTemplate();
	}
}
