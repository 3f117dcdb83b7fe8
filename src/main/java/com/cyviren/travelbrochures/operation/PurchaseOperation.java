package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.utils.DpsActivity;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Buys a product of an element in the app store, then redeems the purchase at the entitlement
 * service, which stores the resulting entitlements. When the store reports nothing paid, nothing
 * is redeemed and no entitlement changes.
 */
public class PurchaseOperation extends Operation<OperationProgress> {

	@Inject
	EntitlementService _entitlementService;

	@Inject
	Provider<PurchasingService> _purchasingService;

	private final ContentElement<?> _element;
	private final String _productId;
	private final DpsActivity _activity;

	public PurchaseOperation(ContentElement<?> element, String productId, DpsActivity activity) {
		super(true);
		_element = element;
		_productId = productId;
		_activity = activity;
	}

	@Override
	protected void doWork() throws Throwable {
		PurchasingService purchasingService = _purchasingService.get();
		if (purchasingService == null) {
			throw new IllegalStateException("No app store to buy " + _productId + " in");
		}
		DpsLog.d(DpsLogCategory.ENTITLEMENT, "Purchasing %s for %s", _productId, DpsLog.getName(_element));
		String purchaseToken = purchasingService.purchase(_activity, _productId);
		if (purchaseToken == null) {
			DpsLog.d(DpsLogCategory.ENTITLEMENT, "Nothing was paid for %s", _productId);
			return;
		}
		checkForInterruption();
		_entitlementService.redeemPurchase(_productId, purchaseToken);
	}

	@Override
	public String getThreadDescription() {
		return _productId;
	}
}
