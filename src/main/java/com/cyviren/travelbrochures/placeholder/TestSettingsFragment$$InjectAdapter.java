/*
 * Creates TestSettingsFragment instances and fills their _preferencesService and _memoryManager
 * fields for Dagger. attach must run first, because it resolves the two Binding fields that
 * getDependencies reports and that injectMembers reads. get uses the no-argument constructor and
 * then injects the fields.
 */
package com.cyviren.travelbrochures.placeholder;

import com.cyviren.travelbrochures.content.MemoryManager;
import com.cyviren.travelbrochures.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to be able to perform injection on TestSettingsFragment.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment> implements MembersInjector<TestSettingsFragment>, Provider<TestSettingsFragment> {

	private Binding<PreferencesService> _preferencesService;
	private Binding<MemoryManager> _memoryManager;

	public TestSettingsFragment$$InjectAdapter() {
		// The arguments are the provide key, the members key, singleton false (a new fragment on
		// each get) and the class.
		super("com.cyviren.travelbrochures.placeholder.TestSettingsFragment", "members/com.cyviren.travelbrochures.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
	}

	/** {@inheritDoc} */
	@Override
	public void attach(Linker linker) {
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding(
				"com.cyviren.travelbrochures.utils.PreferencesService", TestSettingsFragment.class,
				getClass().getClassLoader()
		);
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding(
				"com.cyviren.travelbrochures.content.MemoryManager", TestSettingsFragment.class,
				getClass().getClassLoader()
		);
	}

	/** {@inheritDoc} */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// The dependencies are for field injection only. getBindings is left empty because the
		// constructor takes no arguments.
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_memoryManager);
	}

	/** {@inheritDoc} */
	@Override
	public TestSettingsFragment get() {
		TestSettingsFragment result = new TestSettingsFragment();
		injectMembers(result);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void injectMembers(TestSettingsFragment object) {
		// Assigns the fields directly, so they must be visible from this package.
		object._preferencesService = _preferencesService.get();
		object._memoryManager = _memoryManager.get();
	}

}
