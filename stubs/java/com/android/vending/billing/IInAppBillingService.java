// Stand-in for Google Play's in-app billing service interface (com.android.vending.billing,
// version 3), with only the calls GooglePurchasingService makes. Not fetched; written from the
// app's calls. See InAppBillingService for the stand-in that answers.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** Answer "DETAILS_LIST": one JSON object per known product, with "productId" and "price". */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Answer "RESPONSE_CODE" (0 = ok, 1 = cancelled by the user) and, on 0, "BUY_INTENT". */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
