/*
 * Supplies Dagger with a way to build and fill CollectionElement instances. attach asks the linker
 * for the signal factory, background executor and entity factory bindings, and getDependencies
 * reports them as members-injection dependencies. get builds an element with the package-private
 * no-argument constructor and then passes it to injectMembers, which copies each bound value into
 * the matching field. attach must run before get or injectMembers, since the three binding fields
 * are null until then.
 */
package com.cyviren.travelbrochures.model.joins;

import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement> implements Provider<CollectionElement>, MembersInjector<CollectionElement>
{
	private Binding<SignalFactory> _signalFactory;
	private Binding<BackgroundExecutor> _executor;
	private Binding<EntityFactory> _entityFactory;
	
	public CollectionElement$$InjectAdapter(){
		// The first key is the provider binding and the members/ key serves injectMembers alone;
		// false means each get returns a new element.
		super("com.cyviren.travelbrochures.model.joins.CollectionElement","members/com.cyviren.travelbrochures.model.joins.CollectionElement",false, CollectionElement.class);
	}
	
	@Override
	public void attach(Linker linker) {
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", CollectionElement.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", CollectionElement.class, getClass().getClassLoader());
		_entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", CollectionElement.class, getClass().getClassLoader());		
		
	}
	
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {		
		// All three go in the members set because they are filled into fields after construction,
		// not passed to a constructor.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);		
		injectMembersBindings.add(_entityFactory);		
	}
	
	@Override
	public CollectionElement get() {
		CollectionElement result = new CollectionElement();
		// The no-argument constructor marks the element as persisted, so elements built here are
		// not written until a setter clears that flag.
		injectMembers(result);
		return result;
	}
	
	@Override
	public void injectMembers(CollectionElement object) {
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
		object._entityFactory = _entityFactory.get();		
	}


}
