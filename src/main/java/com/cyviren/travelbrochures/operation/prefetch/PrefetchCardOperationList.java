package com.cyviren.travelbrochures.operation.prefetch;

import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;

/**
 * Prefetches what a card leads to: when the card's content is an article or dynamic banner, it
 * brings the content up to date and downloads its manifest (prefetch mode: the content files
 * themselves load when the content is opened).
 */
public class PrefetchCardOperationList extends OperationList {
	private final Card _card;
	private final OperationFactory _operationFactory;
	private final OperationListItem[] _items;

	public PrefetchCardOperationList(Card card, OperationFactory operationFactory) {
		_card = card;
		_operationFactory = operationFactory;
		_items = new OperationListItem[] {
				new OperationListItem() {
					@Override
					public boolean needsToPerformOperation() {
						return _card.getContentElement() instanceof DynamicContent;
					}

					@Override
					public Operation<OperationProgress> submitOperation() throws Exception {
						CollectionElement element = _card.getCollectionElement();
						DynamicContent dynamicContent = (DynamicContent) _card.getContentElement();
						OperationList op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(
								element.getCollection(), element, dynamicContent, true);
						op.start();
						return op;
					}
				}
		};
	}

	@Override
	protected OperationListItem[] getItems() {
		return _items;
	}

	@Override
	public String getThreadDescription() {
		ContentElement<?> contentElement = _card.getContentElement();
		return "Prefetch " + (contentElement == null ? null : contentElement.getId());
	}
}
