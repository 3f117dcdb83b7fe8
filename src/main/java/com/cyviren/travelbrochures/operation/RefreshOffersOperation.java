/*
 * Runs one offer refresh for a single content element through the injected entitlement service,
 * logging the start and the finish under the performance category.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress> {

	/**
	 * The generated adapter's injectMembers fills this field and then injects Operation's members,
	 * so injection must happen before doWork runs.
	 */
	@Inject
	EntitlementService _entitlementService;

	private final ContentElement<?> _element;

	public RefreshOffersOperation(ContentElement<?> element) {
		super(false);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
	}

}
