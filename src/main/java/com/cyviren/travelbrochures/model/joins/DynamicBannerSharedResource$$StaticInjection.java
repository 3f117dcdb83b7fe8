/*
 * Injects the static PersistenceManager of DynamicBannerSharedResource: attach asks the linker for
 * its binding, and inject, run after attach, stores the value in the static field that getDao uses
 * to create the table's DAO.
 */
package com.cyviren.travelbrochures.model.joins;

import com.cyviren.travelbrochures.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DynamicBannerSharedResource$$StaticInjection extends StaticInjection{
	private Binding<PersistenceManager> _persistenceManager;
	
	@Override
  public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cyviren.travelbrochures.persistence.PersistenceManager", DynamicBannerSharedResource.class, getClass().getClassLoader());
  }
	
	@Override
  public void inject() {
		DynamicBannerSharedResource._persistenceManager = _persistenceManager.get();
  }
}
