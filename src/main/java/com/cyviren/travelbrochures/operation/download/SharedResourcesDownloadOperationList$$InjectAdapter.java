/*
 * Dagger members-injection binding for SharedResourcesDownloadOperationList: it fills that class's
 * four @Inject fields, then hands the object to the OperationList members binding so the inherited
 * fields are set too. attach must run first, because it creates every binding field that
 * getDependencies and injectMembers read. injectMembers sets the subclass fields before it
 * delegates to the supertype.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link SharedResourcesDownloadOperationList}'s members.
 */
public final class SharedResourcesDownloadOperationList$$InjectAdapter extends
		Binding<SharedResourcesDownloadOperationList> implements MembersInjector<SharedResourcesDownloadOperationList> {
	/**
	 * Every binding field stays null until attach runs. Each is requested by its type's fully
	 * qualified class name.
	 */
	private Binding<OperationFactory> _operationFactory;
	private Binding<PurgeManager> _purgeManager;
	private Binding<SharedResourceUtils> _sharedResourceUtils;
	private Binding<NetworkUtils> _networkUtils;
	/**
	 * This is the members binding of the superclass, used so that fields declared on OperationList
	 * are injected as well.
	 */
	private Binding<OperationList> supertype;

	public SharedResourcesDownloadOperationList$$InjectAdapter() {
		// No provide key is passed and the key has the "members/" prefix, so this binding only
		// injects fields into an instance built elsewhere. The target's only constructor takes
		// arguments and has no @Inject.
		super(null, "members/com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationList",
				false, SharedResourcesDownloadOperationList.class);
	}

	/**
	 * Links this injector against an object graph so it may find dependent
	 * objects. Called from Dagger only.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		// This request uses the "members/" key form, unlike the four above, so it asks for field
		// injection of the OperationList part rather than for an instance.
		supertype = (Binding<OperationList>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationList",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Add direct dependent objects to the provided set so they are injected
	 * before the object graph is returned. Called from Dagger only.
	 */
	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		// All five bindings go into injectMembersBindings, and getBindings is left untouched,
		// because every dependency here is a field to inject.
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_sharedResourceUtils);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects any member fields on the given object graph. Called from Dagger
	 * only.
	 */
	@Override
	public void injectMembers(final SharedResourcesDownloadOperationList object) {
		object._operationFactory = _operationFactory.get();
		object._purgeManager = _purgeManager.get();
		object._sharedResourceUtils = _sharedResourceUtils.get();
		object._networkUtils = _networkUtils.get();
		// Runs after the subclass fields are assigned, so the superclass fields are filled last.
		supertype.injectMembers(object);
	}

}
