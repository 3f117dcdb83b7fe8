/*
 * Performs members injection for DynamicContentDownloadAndParseOperation through a Linker. attach
 * resolves bindings for four dependencies and for the superclass's own members binding.
 * getDependencies reports those bindings so the graph can link and check them. injectMembers
 * copies each resolved instance into the operation's package-visible fields, then hands the same
 * object to the supertype binding. attach must run before injectMembers, because every binding
 * field is null until then.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperation$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperation>
		implements MembersInjector<DynamicContentDownloadAndParseOperation> {
	private Binding<BackgroundExecutor> _executor;
	private Binding<LoggingService> _loggingService;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;
	private Binding<AbstractDynamicContentDownloadOperation> supertype;

	public DynamicContentDownloadAndParseOperation$$InjectAdapter() {
		// The null provide key with a "members/" key makes this binding inject into an existing
		// object rather than construct one, and false marks it as not a singleton.
		super(null,
				"members/com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperation",
				false, DynamicContentDownloadAndParseOperation.class);
	}

	/**
	 * The injected dependencies of this binding are initialized in this method.
	 */
	@Override
	public void attach(Linker linker) {
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", DynamicContentDownloadAndParseOperation.class,
				getClass().getClassLoader());
		_loggingService = (Binding<LoggingService>) linker.requestBinding(
				"com.cyviren.travelbrochures.logging.LoggingService", DynamicContentDownloadAndParseOperation.class,
				getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
				"com.cyviren.travelbrochures.chrome.ChromeCustomization", DynamicContentDownloadAndParseOperation.class,
				getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding(
				"com.cyviren.travelbrochures.utils.FontUtils", DynamicContentDownloadAndParseOperation.class,
				getClass().getClassLoader());
		// The trailing false, true arguments let the superclass binding link even when it has no
		// injectable members of its own.
		supertype = (Binding<AbstractDynamicContentDownloadOperation>)
				linker.requestBinding(
						"members/com.cyviren.travelbrochures.operation.download.AbstractDynamicContentDownloadOperation",
						DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Adds the members-injection dependencies of this binding, including the supertype.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members-injection set and none into getBindings, because
		// this binding only fills fields and never provides an instance.
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(DynamicContentDownloadAndParseOperation object) {
		object._executor = _executor.get();
		object._loggingService = _loggingService.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
		// Subclass fields are assigned first, and only then are the superclass's injected members
		// filled.
		supertype.injectMembers(object);
	}
}
