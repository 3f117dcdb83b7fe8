/*
 * Shows a yes/no alert for a collection element and its filtered collection, both looked up again
 * from ids stored in the fragment arguments. The message and the meaning of each button depend on
 * the collection's pin state and on its last pin operation. A pinned collection is offered an
 * unpin, an errored or failed pin is offered a repin, and any other state is offered a cancel.
 * Dependencies are injected in onAttach before onCreateDialog uses them. Unpinning and cancel
 * tracking run on the background executor, while repinning is called directly in the click
 * handler.
 */
package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.FilteredCollection.PinState;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment {

	/**
	 * These fields are injected from the application graph in onAttach.
	 */
	@Inject CollectionEvents _collectionEvents;
	@Inject PinManager _pinManager;
	@Inject BackgroundExecutor _executor;
	@Inject DatabaseUtils _databaseUtils;

	// Local References
	private CollectionElement _collectionElement = null;
	/**
	 * Both references are loaded in onCreateDialog and read later by the button handlers,
	 * including inside background runnables.
	 */
	private FilteredCollection _collection = null;

	/**
	 * Show the pin collection dialog, unless it is already showing.
	 * 
	 * @param activity activity
	 * @param collectionElement collectionElement
	 * @param collection collection
	 */
	public static void showDialog(final Activity activity, final CollectionElement collectionElement, final FilteredCollection collection) {
		// A null activity or an existing "PinCollectionDialog" fragment makes this a no-op;
		// executing pending transactions at once lets an immediate second call see the tag.
		FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
		if (fragmentManager != null && fragmentManager.findFragmentByTag("PinCollectionDialog") == null) {
			PinCollectionDialogFragment pinCollectionDialogFragment = new PinCollectionDialogFragment();

			// Set the Collection Element and Collection Ids in bundle
			Bundle args = new Bundle();
			// The element id is stored as an int so that onCreateDialog can treat -1 as missing.
			args.putInt("collectionElementId", collectionElement.getId());
			args.putString("collectionId", collection.getId());
			pinCollectionDialogFragment.setArguments(args);

			pinCollectionDialogFragment.show(fragmentManager, "PinCollectionDialog");
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// Inject dependencies
		((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Retrieve the Bundle
		Bundle args = getArguments();
		if (args == null) {
			throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
		}

		// Retrieve the Collection Element Id from Bundle
		Integer collectionElementId = args.getInt("collectionElementId", -1);
		// getInt returns -1 when the key is absent, and an element whose id really is -1 is
		// rejected the same way.
		if (collectionElementId == -1) {
			throw new IllegalStateException("Bundle should contain a CollectionElement Id");
		}

		// Retrieve the collectionElement from Database
		synchronized (CollectionElement.DATABASE_LOCK) {
			// The query runs under the element table's lock; an SQLException is caught with no
			// action, which leaves _collectionElement unchanged.
			try {
				_collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
			} catch (SQLException ex) {
			}
		}

		// Retrieve the Collection Id from Bundle
		String collectionId = args.getString("collectionId");
		if (collectionId == null) {
			throw new IllegalStateException("Bundle should contain a Collection Id");
		}

		// Retrieve the collection from Database
		_collection = _databaseUtils.getFilteredCollection(collectionId);

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
		// When repin is true, Yes repins and No unpins; when it is false, Yes unpins and No only
		// closes the dialog.
		boolean repin = false;
		String msg = null;
		int positiveBtnCaptionResourceId = R.string.yes;
		int negativeBtnCaptionResourceId = R.string.no;

		// If collection is pinned it means that it has been already pinned and it is successfully available on the device.
		if (_collection.isPinStateSet(PinState.PINNED)) {
			// Do not pin pinned collection automatically
			repin = false;
			// The collection title is inserted into the resource string as a format argument.
			msg = String.format(getResources().getString(R.string.unpin_pinned_collection), _collection.getTitle());
		}
		// Do we have any error for given collection?
		else if (_collection.isPinStateSet(PinState.PINNED_WITH_ERROR)) {
			msg = getResources().getString(R.string.repin_failed_collection_content_not_found);
			// Collection has experienced some issue last time
			repin = true;
		} else {
			// With neither pinned state set, a FAILED operation offers a repin; the no-internet
			// message appears only for a DistributionException with code NETWORK_UNAVAILABLE, and
			// a missing or unfailed operation gets the cancel message.
			final PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);
			if (operation != null && OperationState.FAILED == operation.getState()) {
				final Throwable throwable = operation.getThrowable();
				if (throwable instanceof DistributionException &&
							ViewerExceptionCode.NETWORK_UNAVAILABLE == ((DistributionException) throwable).getErrorCode()) {
					msg = getResources().getString(R.string.repin_failed_collection_no_internet);
				} else {
					msg = getResources().getString(R.string.repin_failed_collection_content_not_found);
				}
				// The logged error code is null when the throwable is not a DistributionException.
				DpsLog.d(DpsLogCategory.PINNING,
							"Pin dialog showing message %s due to throwable %s and error code %s",
							msg,
							throwable,
							throwable instanceof DistributionException ? ((DistributionException) throwable).getErrorCode() : null
											 );
				repin = true;
			} else {
				msg = getResources().getString(R.string.unpin_inprogress_collection);
			}
		}

		// The value is copied into a final local so the anonymous click listeners can read it.
		final boolean repinOffered = repin;

		// The message is parsed as HTML, so markup in the string resources is rendered.
		adBuilder.setMessage(Html.fromHtml(msg));
		adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				if (repinOffered) {
					_pinManager.pinCollection(_collectionElement, _collection, false);
				} else {
					// The in-progress check runs before unpinCollection in the same runnable, so
					// it reads the state from before this unpin.
					_executor.execute(new Runnable() {

						@Override
						public void run() {
							// Track that the user cancelled a download still in progress
							if (_collection.isPinStateSet(PinState.PIN_IN_PROGRESS) || _collection.isPinStateSet(PinState.PIN_IN_PROGRESS_SILENT)) {
								_collectionEvents.trackDownloadTerminatedByUserCancellation(_collection);
							}
							_pinManager.unpinCollection(_collection);
						}
					});
				}
				// The dialog is dismissed on both paths, whatever action was queued.
				dialog.dismiss();
			}
		});
		adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				if (repinOffered) {
					_executor.execute(new Runnable() {

						@Override
						public void run() {
							_pinManager.unpinCollection(_collection);
						}
					});
				}
				// When no repin was offered, No does nothing but close the dialog.
				dialog.dismiss();
			}
		});

		AlertDialog ad = adBuilder.create();
		// Showing the dialog first installs its content, so the message view can be found and
		// centered before the same dialog is returned.
		ad.show();
		// Center the message text
		final TextView messageTextView = (TextView) ad.findViewById(android.R.id.message);
		messageTextView.setGravity(Gravity.CENTER);

		return ad;

	}
}
