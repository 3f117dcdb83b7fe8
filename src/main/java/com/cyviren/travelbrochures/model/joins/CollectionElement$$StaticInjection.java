/*
 * Fills CollectionElement's static persistence manager from Dagger: attach requests the
 * PersistenceManager binding, and inject, which must follow attach, writes its value into the
 * static field that getDao reads on first use.
 */
package com.cyviren.travelbrochures.model.joins;

import com.cyviren.travelbrochures.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionElement$$StaticInjection  extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker
				.requestBinding(
						"com.cyviren.travelbrochures.persistence.PersistenceManager",
						CollectionElement.class,
						getClass().getClassLoader());
	}

	@Override
	public void inject() {
		CollectionElement._persistenceManager = _persistenceManager.get();
	}

}
