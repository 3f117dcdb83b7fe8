/*
 * Lets the dependency-injection container create PersistenceManager objects and fill in their
 * fields. attach looks up the bindings for ModelObjectCache and ApplicationOpenHelper. get then
 * builds the object with its no-argument constructor and sets both fields through injectMembers,
 * so attach must run first. getDependencies lists both bindings only as member-injection
 * dependencies, because the constructor takes no arguments.
 */
package com.cyviren.travelbrochures.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager>
	implements MembersInjector<PersistenceManager>, Provider<PersistenceManager>
{
	private Binding<ApplicationOpenHelper> _helper;
	private Binding<ModelObjectCache> _modelObjectCache;

	public PersistenceManager$$InjectAdapter()
	{
		// The first key is used to provide the type and the second to inject its members; true
		// marks the binding as a singleton, which matches the @Singleton on PersistenceManager.
		super("com.cyviren.travelbrochures.persistence.PersistenceManager", "members/com.cyviren.travelbrochures.persistence.PersistenceManager", true,
				PersistenceManager.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.cyviren.travelbrochures.persistence.ModelObjectCache",
				PersistenceManager.class, getClass().getClassLoader());
		_helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.cyviren.travelbrochures.persistence.ApplicationOpenHelper",
				PersistenceManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_modelObjectCache);
		injectMembersBindings.add(_helper);
	}

	@Override
	public PersistenceManager get()
	{
		PersistenceManager result = new PersistenceManager();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PersistenceManager object)
	{
		object._modelObjectCache = _modelObjectCache.get();
		object._helper = _helper.get();
	}
}
