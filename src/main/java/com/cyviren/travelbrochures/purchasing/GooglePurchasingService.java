/*
 * Sells products through the Play Store's in-app billing service. getService binds the service
 * once, waiting a few seconds for the connection callback. getPrices and purchase both go through
 * it and return an empty map or null when it cannot be bound. A purchase asks the service for a
 * buy intent; showPurchaseScreen then adds a headless PurchaseScreenFragment that launches it, and
 * blocks the calling thread on a latch until the fragment passes the screen's result to
 * onPurchaseScreenResult. The result travels through static fields guarded by one lock, so only
 * one purchase screen is awaited at a time across all instances.
 */
package com.cyviren.travelbrochures.purchasing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Purchasing through Google Play's in-app billing service (version 3). Without the service
 * (no Play Store) nothing is sold and nothing is bought.
 */
public class GooglePurchasingService implements PurchasingService {

    /**
     * The billing API version passed with every call; ITEM_TYPE limits queries and purchases to
     * in-app products rather than subscriptions.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * Upper bound on waiting for the connection; when it passes, getService returns whatever
     * _service holds, possibly still null.
     */
    private static final long BIND_TIMEOUT_SECONDS = 5;

    /**
     * Volatile because the connection callbacks write it on the main thread while billing calls
     * read it on worker threads.
     */
    private volatile IInAppBillingService _service = null;
    /**
     * Replaced on each bind attempt in getService; the connection callback releases it.
     */
    private CountDownLatch _bound = null;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            _service = IInAppBillingService.Stub.asInterface(binder);
            _bound.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes the next getService call bind again.
            _service = null;
        }
    };

    @Override
    public Map<String, String> getPrices(List<String> productIds) throws Exception {
        Map<String, String> prices = new HashMap<String, String>();
        IInAppBillingService service = getService();
        if (service == null) {
            return prices;
        }
        Bundle query = new Bundle();
        // Copied so the bundle holds an ArrayList whatever list type the caller passed.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
        Bundle answer = service.getSkuDetails(API_VERSION, getPackageName(), ITEM_TYPE, query);
        // Code 0 is success; any other code or a missing details list gives the empty map rather
        // than an exception.
        if (answer.getInt("RESPONSE_CODE") != 0 || answer.getStringArrayList("DETAILS_LIST") == null) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, "Play billing gave no prices (%d)", answer.getInt("RESPONSE_CODE"));
            return prices;
        }
        for (String details : answer.getStringArrayList("DETAILS_LIST")) {
            // A malformed entry is logged and skipped; prices parsed from the other entries are
            // still returned.
            try {
                JSONObject json = new JSONObject(details);
                prices.put(json.getString("productId"), json.getString("price"));
            } catch (JSONException e) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Bad product details %s", details);
            }
        }
        return prices;
    }

    @Override
    public String purchase(Activity activity, String productId) throws Exception {
        IInAppBillingService service = getService();
        if (service == null) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, "No Play billing: %s not bought", productId);
            return null;
        }
        // The null argument is the developer payload, so none is attached to the purchase.
        Bundle answer = service.getBuyIntent(API_VERSION, getPackageName(), productId, ITEM_TYPE, null);
        int responseCode = answer.getInt("RESPONSE_CODE");
        // A non-zero code means the purchase screen cannot start, and it is treated like nothing
        // paid.
        if (responseCode != 0) {
            DpsLog.d(DpsLogCategory.ENTITLEMENT, "Purchase of %s ended with code %d", productId, responseCode);
            return null;
        }
        PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
        if (buyIntent == null) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, "Play billing gave no purchase screen for %s", productId);
            return null;
        }
        return showPurchaseScreen(activity, buyIntent.getIntentSender());
    }

    // The result of the Play purchase screen now showing; one at a time.
    private static final Object PURCHASE_LOCK = new Object();
    /**
     * Set only while a thread waits in showPurchaseScreen; onPurchaseScreenResult counts it down.
     */
    private static CountDownLatch _purchaseDone = null;
    private static Intent _purchaseData = null;
    /**
     * Preset to cancelled before each screen, so a screen that ends without reporting a result
     * reads as unpaid.
     */
    private static int _purchaseResultCode = Activity.RESULT_CANCELED;

    /**
     * Shows the Play purchase screen over the activity and waits until the user leaves it. The
     * purchase token of the paid purchase, or null when nothing was paid.
     */
    private String showPurchaseScreen(Activity activity, IntentSender buyIntentSender) throws InterruptedException, JSONException {
        // A static lock, so a second purchase from any instance waits here until the first
        // screen's result has been read.
        synchronized (PURCHASE_LOCK) {
            final CountDownLatch done = new CountDownLatch(1);
            _purchaseDone = done;
            _purchaseData = null;
            _purchaseResultCode = Activity.RESULT_CANCELED;

            final PurchaseScreenFragment fragment = new PurchaseScreenFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable(PurchaseScreenFragment.ARG_BUY_INTENT_SENDER, buyIntentSender);
            fragment.setArguments(arguments);
            final FragmentManager fragmentManager = activity.getFragmentManager();
            // Fragment transactions run on the UI thread, so the caller must be a background
            // thread: it blocks below until the fragment reports back from there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentManager.beginTransaction().add(fragment, PurchaseScreenFragment.TAG).commitAllowingStateLoss();
                }
            });
            try {
                done.await();
            } finally {
                // Cleared even when the wait is interrupted, so a result arriving later finds no
                // latch to release.
                _purchaseDone = null;
            }

            Intent data = _purchaseData;
            // Missing data counts as code -1; a missing RESPONSE_CODE extra counts as 0.
            int responseCode = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
            // Paid only when both agree: a user who backs out gives RESULT_CANCELED, and null is
            // returned whatever the code.
            if (_purchaseResultCode != Activity.RESULT_OK || responseCode != 0) {
                DpsLog.d(DpsLogCategory.ENTITLEMENT, "Purchase not paid (result %d, code %d)", _purchaseResultCode, responseCode);
                return null;
            }
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // The token is read from the purchase JSON that the screen returned.
            return purchaseData == null ? null : new JSONObject(purchaseData).getString("purchaseToken");
        }
    }

    /**
     * Results are stored before the countdown, so the thread released from await sees them; with
     * no purchase waiting, only the stored values change.
     */
    static void onPurchaseScreenResult(int resultCode, Intent data) {
        CountDownLatch done = _purchaseDone;
        _purchaseResultCode = resultCode;
        _purchaseData = data;
        if (done != null) {
            done.countDown();
        }
    }

    /**
     * Starts the Play purchase screen for its result, hands the result on and leaves.
     */
    public static class PurchaseScreenFragment extends Fragment {
        static final String TAG = "PlayPurchaseScreen";
        static final String ARG_BUY_INTENT_SENDER = "buyIntentSender";
        private static final int REQUEST_CODE = 1001;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored from saved state does not launch the purchase screen a second
            // time.
            if (savedInstanceState != null) {
                return;
            }
            IntentSender sender = getArguments().getParcelable(ARG_BUY_INTENT_SENDER);
            try {
                startIntentSenderForResult(sender, REQUEST_CODE, new Intent(), 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Could not show the Play purchase screen");
                // Reporting a cancel releases the waiting thread instead of leaving it blocked.
                finish(Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish(resultCode, data);
            }
        }

        /**
         * Removes itself once the result is handed on, so the fragment does not stay attached
         * after reporting.
         */
        private void finish(int resultCode, Intent data) {
            onPurchaseScreenResult(resultCode, data);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Binds the Play Store's billing service on first use and waits for it. Null when it can't be
     * bound.
     */
    private synchronized IInAppBillingService getService() throws InterruptedException {
        // A connection from an earlier call is reused.
        if (_service != null) {
            return _service;
        }
        _bound = new CountDownLatch(1);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when the system finds no service for the intent; then no
        // billing is possible.
        if (!MainApplication.getAppContext().bindService(intent, _connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        // The await's timeout result is ignored: the returned field alone tells whether the
        // connection arrived.
        _bound.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return _service;
    }

    private static String getPackageName() {
        return MainApplication.getAppContext().getPackageName();
    }
}
