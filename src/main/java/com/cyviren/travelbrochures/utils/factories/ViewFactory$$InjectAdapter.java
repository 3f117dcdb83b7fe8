/*
 * Dagger binding for the ViewFactory singleton. attach looks up a binding for each of the ten
 * injected field types, and getDependencies reports all of them as members-injection dependencies.
 * get builds the object with its no-argument constructor and then fills every field from those
 * bindings. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.cyviren.travelbrochures.utils.factories;

import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a factory that creates a new instances of ViewFactory
 * by calling the {@code @Inject} annotated constructor of ViewFactory.
 * Also injects the {@code @Inject} annotated fields of ViewFactory.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory>, MembersInjector<ViewFactory> {
    /**
     * Each field holds the binding for the ViewFactory field of the same name, and all of them
     * stay null until attach runs.
     */
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<PinManager> _pinManager;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<PurchasingService> _purchasingService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ChromeCustomization> _chromeCustomization;

    public ViewFactory$$InjectAdapter() {
        super("com.cyviren.travelbrochures.utils.factories.ViewFactory", "members/com.cyviren.travelbrochures.utils.factories.ViewFactory", true, ViewFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request is keyed by the dependency's fully qualified class name and names
        // ViewFactory as the class that requires it.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
        _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
        _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cyviren.travelbrochures.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", ViewFactory.class, getClass().getClassLoader());
    }

    /**
     * Only injectMembersBindings is filled because the constructor takes no arguments; all ten
     * field bindings are listed so the linker treats them as dependencies of this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authModel);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_chromeCustomization);
    }

    /**
     * Construction and field injection happen together, so every ViewFactory from this provider
     * comes back with all ten fields set.
     */
    @Override
    public ViewFactory get() {
        ViewFactory result = new ViewFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Calls get on each field binding in declaration order and writes the result straight into
     * ViewFactory's package-private fields, which this adapter can reach only because it shares
     * the package; calling it before attach fails on a null binding.
     */
    @Override
    public void injectMembers(ViewFactory object) {
        object._entitlementService = _entitlementService.get();
        object._authModel = _authModel.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._pinManager = _pinManager.get();
        object._collectionEvents = _collectionEvents.get();
        object._purchasingService = _purchasingService.get();
        object._deviceUtils = _deviceUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
    }
}
