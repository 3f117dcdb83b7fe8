/*
 * Shows a translucent full-screen paywall dialog for one collection, which is identified by the
 * collection id stored in the fragment arguments. showDialog adds the fragment under the tag
 * "PaywallDialog" only when nothing with that tag is present, and dismissDialog finds and
 * dismisses the fragment by the same tag. Dependencies are injected in onAttach, so they are ready
 * when onCreateDialog loads the collection, builds the view and subscribes two handlers;
 * onDestroyView unsubscribes them. The dialog closes itself when the user becomes signed in, or
 * when an entitlement change reports any product id that the collection carries.
 */
package com.cyviren.travelbrochures.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment {

	/**
	 * These fields are filled from the application graph in onAttach and are null before that, so
	 * nothing may use them before the fragment is attached.
	 */
	@Inject ViewFactory         _viewFactory;
	@Inject AuthenticationModel _authenticationModel;
	@Inject EntitlementService  _entitlementService;
	@Inject DatabaseUtils _databaseUtils;
	
	// Local References
	private Collection   _collection = null;
	/**
	 * Both references are set in onCreateDialog; the entitlements handler tolerates a null
	 * _collection.
	 */
	private PaywallView _paywallView = null;
	
	/**
	 * Dismisses only on a change named "isSignedIn" while the model reports signed in, so a
	 * sign-out leaves the dialog open; dismissAllowingStateLoss lets the dismissal go through even
	 * after the activity state has been saved.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
	    @Override public void onDispatch(final List<PropertyChange<AuthenticationModel>> data) {
	        for (final PropertyChange<AuthenticationModel> change : data) {
	            if (change.getPropertyName().equals("isSignedIn") && _authenticationModel.isSignedIn()) {
	            	PaywallDialogFragment.this.dismissAllowingStateLoss();
	            }
	        }
	    }
	};
	
	private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override public void onDispatch(final List<String> entitledProductIds) {
        	// Dismisses when the entitled ids and the collection's product ids share at least one
        	// entry; for example, entitled [a, b] and collection [b, c] overlap on b, so the
        	// dialog closes.
        	if (_collection != null && !Collections.disjoint(entitledProductIds, _collection.getProductIds())) {
        		PaywallDialogFragment.this.dismissAllowingStateLoss();
            }
        }
    };

	/**
	 * A null activity, or an existing "PaywallDialog" fragment, makes this a no-op, so each
	 * fragment manager holds at most one paywall.
	 */
	public static void showDialog(final Activity activity, final Collection collection) {
		FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
		if (fragmentManager != null && fragmentManager.findFragmentByTag("PaywallDialog") == null) {
			PaywallDialogFragment paywallDialogFragment = new PaywallDialogFragment();
			
			// Set the Collection Id in bundle
			Bundle args = new Bundle();
			// Only the id is stored in the arguments, and onCreateDialog reloads the collection
			// from the database, which also covers a fragment recreated from saved arguments.
			args.putString("collectionId", collection.getId());
			paywallDialogFragment.setArguments(args);

			paywallDialogFragment.show(fragmentManager, "PaywallDialog");
			// Running the show transaction at once lets an immediate second call find the tag
			// instead of adding a duplicate.
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Dismiss the dialog on the passed activity, if it is found.
	 * Note: this MUST be called on the UI thread
	 */
	public static void dismissDialog(final Activity activity) {
		FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
		if (fragmentManager != null) {
			DialogFragment paywallDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("PaywallDialog");
			if (paywallDialogFragment != null) {
				paywallDialogFragment.dismiss();
			}
		}
	}

	/**
	 * Injection must happen here, before onCreateDialog, which uses all four injected services.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// Inject dependencies
		((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retrieve the Bundle
		Bundle args = getArguments();
		// A missing bundle throws IllegalArgumentException, while a bundle without the id throws
		// IllegalStateException.
		if (args == null) {
			throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
		}

		// Retrieve the Collection Id from Bundle
		String collectionId = args.getString("collectionId");
		if (collectionId == null) {
			throw new IllegalStateException("Bundle should contain a Collection Id");
		}

		// Retrieve the collection from Database
		_collection = _databaseUtils.getCollection(collectionId);
		
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		_paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);
		
		// The handlers are added once per dialog creation and removed in onDestroyView, which
		// keeps each subscription paired with a removal.
		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
		// The view is refreshed once here because the handler only reacts to later changes.
		_paywallView.updateAuthenticationState();

		dialog.setContentView(_paywallView);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
		
		// Removing the handlers stops the signals from reaching this fragment, and dismissing it,
		// after its view is gone.
		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    }

}
