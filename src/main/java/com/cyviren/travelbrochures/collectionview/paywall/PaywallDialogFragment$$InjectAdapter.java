package com.cyviren.travelbrochures.collectionview.paywall;

import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding for {@link com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment}.
 * <p/>
 * Instances of this class function as a {@link MembersInjector} (injecting the fields of an existing
 * {@link PaywallDialogFragment}) and a {@link javax.inject.Provider} (creating and injecting new instances).
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment>
{

	/**
	 * Attached dependency bindings.
	 */
	private Binding<ViewFactory> _viewFactory;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<EntitlementService> _entitlementService;
	private Binding<DatabaseUtils> _databaseUtils;

	/**
	 * Construct the binding with its provider and members keys; the binding is not a singleton.
	 */
	public PaywallDialogFragment$$InjectAdapter()
	{
		// The two keys must be the exact fully qualified class name, the second with the
		// "members/" prefix. Moving or renaming PaywallDialogFragment means updating both.
		super("com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment", "members/com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
	}

	/**
	 * Request the dependency bindings which are required for injection.
	 */
	@Override
	public void attach(final Linker linker)
	{
		// Each key is the fully qualified name of the injected field's type. PaywallDialogFragment
		// is passed as the requesting class.
		this._viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
		this._authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
		this._entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
		this._databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
	}

	/**
	 * No dependencies in the constructor itself, but the member dependency bindings
	 * used by {@link #injectMembers} are reported.
	 */
	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
	{
		// All four bindings are reported as member dependencies and none as constructor ones,
		// because the fragment has only a no-argument constructor. This list must match the fields
		// assigned in injectMembers.
		injectMembersBindings.add(this._viewFactory);
		injectMembersBindings.add(this._authenticationModel);
		injectMembersBindings.add(this._entitlementService);
		injectMembersBindings.add(this._databaseUtils);
	}

	/**
	 * Retrieve the fully constructed and injected instance of PaywallDialogFragment
	 *
	 * @return PaywallDialogFragment the newly instantiated object
	 */
	@Override
	public PaywallDialogFragment get()
	{
		// Used when the graph supplies the fragment itself. Instances built by showDialog are
		// filled in later through onAttach.
		final PaywallDialogFragment result = new PaywallDialogFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Inject the requisite members of the supplied {@link PaywallDialogFragment} object.
	 *
	 * @param object PaywallDialogFragment the object being injected
	 */
	@Override
	public void injectMembers(final PaywallDialogFragment object)
	{
		// The target fields are package-private so this class, in the same package, can assign
		// them. Making them private breaks injection.
		object._viewFactory = this._viewFactory.get();
		object._authenticationModel = this._authenticationModel.get();
		object._entitlementService = this._entitlementService.get();
		object._databaseUtils = this._databaseUtils.get();
	}
}
