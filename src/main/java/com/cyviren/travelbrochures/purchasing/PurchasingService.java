package com.cyviren.travelbrochures.purchasing;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * The app store's billing. Both calls block, so they run off the UI thread.
 */
public interface PurchasingService {

    /**
     * The store's display prices of those of the given products that it sells, by product id.
     */
    Map<String, String> getPrices(List<String> productIds) throws Exception;

    /**
     * Buys the product. Returns the store's purchase token, to be redeemed at the entitlement
     * service, or null when nothing was paid.
     */
    String purchase(Activity activity, String productId) throws Exception;
}
