/*
 * Lets the dependency-injection container create UpgradeHelper objects and inject their seven
 * dependencies. attach looks up a binding for each of the seven types by its fully qualified name.
 * get calls the no-argument constructor and then injectMembers, which copies the current instance
 * from each binding into the matching field. attach must run before get or injectMembers, because
 * both read the bindings it stores.
 */
package com.cyviren.travelbrochures.persistence;

import com.cyviren.travelbrochures.analytics.AnalyticsAppEvents;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;
import com.cyviren.travelbrochures.utils.StorageUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
	implements MembersInjector<UpgradeHelper>,
	Provider<UpgradeHelper>
{
	private Binding<AnalyticsAppEvents> _appEvents;
	private Binding<BackgroundExecutor> _backgroundExecutor;
	private Binding<EntitlementService> _entitlementService;
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
	private Binding<StorageUtils> _storageUtils;

	public UpgradeHelper$$InjectAdapter()
	{
		// The first key is used to provide UpgradeHelper and the second to inject its members;
		// true makes the binding a singleton.
		super("com.cyviren.travelbrochures.persistence.UpgradeHelper", "members/com.cyviren.travelbrochures.persistence.UpgradeHelper", true, UpgradeHelper.class);
	}

	@Override
	public void attach(Linker linker)
	{
		// Each lookup names UpgradeHelper as the type that needs the binding, and uses this
		// adapter's class loader to load the requested type.
		_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.cyviren.travelbrochures.utils.SharedPreferencesFactory", UpgradeHelper.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", UpgradeHelper.class, getClass().getClassLoader());
		_fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cyviren.travelbrochures.utils.FileUtils", UpgradeHelper.class, getClass().getClassLoader());
		_backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass().getClassLoader());
		_storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.cyviren.travelbrochures.utils.StorageUtils", UpgradeHelper.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>)linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", UpgradeHelper.class, getClass().getClassLoader());
		_appEvents = (Binding<AnalyticsAppEvents>)linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsAppEvents", UpgradeHelper.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All seven bindings are reported only as member-injection dependencies, because
		// UpgradeHelper is built with a constructor that takes no arguments.
		injectMembersBindings.add(_sharedPreferencesFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_backgroundExecutor);
		injectMembersBindings.add(_storageUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_appEvents);
	}

	@Override
	public UpgradeHelper get()
	{
		// A fresh object is built and filled with the bindings' instances; because the binding is
		// a singleton, the container reuses the result.
		UpgradeHelper result = new UpgradeHelper();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(UpgradeHelper object)
	{
		// Each field is set in the same order attach requested the bindings, by calling each
		// binding's get, so each dependency must be resolvable by then.
		object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
		object._entitlementService = _entitlementService.get();
		object._fileUtils = _fileUtils.get();
		object._backgroundExecutor = _backgroundExecutor.get();
		object._storageUtils = _storageUtils.get();
		object._settingsService = _settingsService.get();
		object._appEvents = _appEvents.get();
	}

}
