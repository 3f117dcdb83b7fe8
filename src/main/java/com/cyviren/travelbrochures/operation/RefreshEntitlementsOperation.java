package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.ContentElement;

import java.util.List;

import javax.inject.Inject;

/**
 * Asks the entitlement service again whether the user holds the element's products. An element
 * without product ids needs no entitlement, so nothing is asked for it.
 */
public class RefreshEntitlementsOperation extends Operation<OperationProgress> {

	@Inject
	EntitlementService _entitlementService;

	private final ContentElement<?> _element;

	public RefreshEntitlementsOperation(ContentElement<?> element) {
		super(false);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable {
		List<String> productIds = _element.getProductIds();
		if (productIds == null || productIds.isEmpty()) {
			return;
		}
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
		_entitlementService.refreshEntitlements(productIds);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
	}

	@Override
	public String getThreadDescription() {
		return _element.getId();
	}
}
