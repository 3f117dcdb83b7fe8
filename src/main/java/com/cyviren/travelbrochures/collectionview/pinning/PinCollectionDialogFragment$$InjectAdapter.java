package com.cyviren.travelbrochures.collectionview.pinning;

import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding for {@link com.cyviren.travelbrochures.collectionview.pinning.PinCollectionDialogFragment}.
 * <p/>
 * Instances of this class function as a {@link MembersInjector} (injecting the fields of an existing
 * {@link PinCollectionDialogFragment}) and a {@link javax.inject.Provider} (creating and injecting new instances).
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment>
{

	/**
	 * Attached dependency bindings.
	 */
	private Binding<PinManager> _pinManager;
	private Binding<BackgroundExecutor> _executor;
	private Binding<CollectionEvents> _collectionEvents;
	private Binding<DatabaseUtils> _databaseUtils;

	/**
	 * Construct the binding with its provider and members keys; the binding is not a singleton.
	 */
	public PinCollectionDialogFragment$$InjectAdapter()
	{
		// Keys are the exact fully qualified name, plain and with "members/". Moving or renaming
		// PinCollectionDialogFragment requires changing both strings.
		super("com.cyviren.travelbrochures.collectionview.pinning.PinCollectionDialogFragment", "members/com.cyviren.travelbrochures.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
	}

	/**
	 * Request the dependency bindings which are required for injection.
	 */
	@Override
	public void attach(final Linker linker)
	{
		// Each key names the injected field's type in full. PinManager is resolved from this
		// package, the others from their own.
		this._pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
		this._executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
		this._collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", PinCollectionDialogFragment.class, getClass().getClassLoader());
		this._databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
	}

	/**
	 * No dependencies in the constructor itself, but the member dependency bindings
	 * used by {@link #injectMembers} are reported.
	 */
	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
	{
		// Every dependency is reported for member injection only, since the fragment is built with
		// its no-argument constructor. Keep this list in step with injectMembers.
		injectMembersBindings.add(this._pinManager);
		injectMembersBindings.add(this._executor);
		injectMembersBindings.add(this._collectionEvents);
		injectMembersBindings.add(this._databaseUtils);
	}

	/**
	 * Retrieve the fully constructed and injected instance of PinCollectionDialogFragment
	 *
	 * @return PinCollectionDialogFragment the newly instantiated object
	 */
	@Override
	public PinCollectionDialogFragment get()
	{
		// Covers the graph providing the fragment directly. Fragments created through showDialog
		// are filled in later, from onAttach.
		final PinCollectionDialogFragment result = new PinCollectionDialogFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Inject the requisite members of the supplied {@link PinCollectionDialogFragment} object.
	 *
	 * @param object PinCollectionDialogFragment the object being injected
	 */
	@Override
	public void injectMembers(final PinCollectionDialogFragment object)
	{
		// Assigns the package-private fields of the fragment directly. Making those fields
		// private, or moving this class to another package, breaks injection.
		object._pinManager = this._pinManager.get();
		object._executor = this._executor.get();
		object._collectionEvents = this._collectionEvents.get();
		object._databaseUtils = this._databaseUtils.get();
	}
}
