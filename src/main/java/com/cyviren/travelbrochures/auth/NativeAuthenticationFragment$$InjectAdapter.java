/*
 * Provides and field-injects NativeAuthenticationFragment for the Dagger object graph. attach must
 * run first: it looks up one binding per dependency by its fully qualified type-name key and
 * stores them in the fields. getDependencies reports those same bindings to the graph as
 * members-injection dependencies. get constructs a fragment and hands it to injectMembers, which
 * copies each binding's current value into the matching fragment field. Calling get or
 * injectMembers before attach hits null binding fields.
 */
package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NativeAuthenticationFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including: Injecting the linked fields.
 */
public final class NativeAuthenticationFragment$$InjectAdapter extends Binding<NativeAuthenticationFragment>
        implements
        Provider<NativeAuthenticationFragment>,
        MembersInjector<NativeAuthenticationFragment> {
    /**
     * Binding handles filled by attach, one per injected fragment field; injectMembers reads each
     * one through get().
     */
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;
    private Binding<SettingsService> _settingsService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    /**
     * The first key serves plain lookups of the fragment type and the "members/" key serves
     * field-only injection; false marks the binding as non-singleton, so every get() builds a new
     * fragment.
     */
    public NativeAuthenticationFragment$$InjectAdapter() {
        super(
                "com.cyviren.travelbrochures.auth.NativeAuthenticationFragment",
                "members/com.cyviren.travelbrochures.auth.NativeAuthenticationFragment",
                false, NativeAuthenticationFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key must be the exact fully qualified name of the dependency type, because the
        // linker resolves bindings by that string. The fragment class is passed as the requester,
        // and this class's loader is used to load the bound type.
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker
                .requestBinding("com.cyviren.travelbrochures.auth.AuthenticationHandlerFactory", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker
                .requestBinding("com.cyviren.travelbrochures.auth.AuthProgressDialogFactory", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker
                .requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker
                .requestBinding("com.cyviren.travelbrochures.utils.ExternalIntentHandler", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker
                .requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker
                .requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker
                .requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker
                .requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker
                .requestBinding("com.cyviren.travelbrochures.utils.FontUtils", NativeAuthenticationFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to get dependencies at run time
     * according to their dependency graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into the members-injection set and none into getBindings, because
        // the fragment is only field-injected and its constructor takes no arguments.
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    /**
     * Returns a fully injected instance of {@link NativeAuthenticationFragment}.
     */
    @Override
    public NativeAuthenticationFragment get() {
        // The fragment's no-argument constructor already asks the application graph to inject it,
        // so injectMembers then assigns every field a second time from these bindings.
        NativeAuthenticationFragment result = new NativeAuthenticationFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given
     * instance.
     */
    @Override
    public void injectMembers(NativeAuthenticationFragment object) {
        // Field assignment order does not matter here: each value comes independently from its own
        // binding, and the fields are package-private so this adapter in the same package can
        // write them.
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._settingsService = _settingsService.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
