/*
 * Creates TestDpsDownloadTaskFragment instances and fills their _threadUtils and _downloadManager
 * fields for Dagger. attach must run first, because it resolves the two Binding fields that
 * getDependencies reports and that injectMembers reads. get builds the fragment with its
 * no-argument constructor and then injects the two fields.
 */
package com.cyviren.travelbrochures.placeholder;

import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to be able to perform injection on TestDpsDownloadTaskFragment.
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment> implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {

	private Binding<ThreadUtils> _threadUtils;
	private Binding<DpsDownloadManager> _downloadManager;

	public TestDpsDownloadTaskFragment$$InjectAdapter() {
		// The arguments are the provide key, the members-injection key, singleton false (so each
		// get returns a new fragment) and the injected class.
		super("com.cyviren.travelbrochures.placeholder.TestDpsDownloadTaskFragment", "members/com.cyviren.travelbrochures.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
	}

	/** {@inheritDoc} */
	@Override
	public void attach(Linker linker) {
		// Bindings are requested by the fully qualified type name. The fragment class is given as
		// the one requesting them, along with this adapter's class loader.
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
				"com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class,
				getClass().getClassLoader()
		);
		_downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding(
				"com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class,
				getClass().getClassLoader()
		);
	}

	/** {@inheritDoc} */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both dependencies are added as members-injection bindings only. The constructor takes no
		// arguments, so getBindings gets nothing.
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_downloadManager);
	}

	/** {@inheritDoc} */
	@Override
	public TestDpsDownloadTaskFragment get() {
		TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
		injectMembers(result);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void injectMembers(TestDpsDownloadTaskFragment object) {
		// Assigns the fields directly, so they must be visible from this package. Each get call
		// asks the binding for an instance.
		object._threadUtils = _threadUtils.get();
		object._downloadManager = _downloadManager.get();
	}

}
