/*
 * Provides the Dagger members-injection binding for InAppBrowserClient, which injects itself in
 * its constructor. attach requests the NetworkUtils and SharedResourceUtils bindings from the
 * Linker, and getDependencies lists both as members-injection dependencies. injectMembers assigns
 * each binding's get() result to the matching field. The null provide key means this binding never
 * constructs an InAppBrowserClient; it only fills the fields of an existing one. attach must have
 * run first, or injectMembers would dereference null bindings.
 */
package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InAppBrowserClient>} implementation which injects the members of
 * {@link InAppBrowserClient}.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient>
    implements MembersInjector<InAppBrowserClient> {

    private Binding<NetworkUtils> _networkUtils;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public InAppBrowserClient$$InjectAdapter() {
        super(null, "members/com.cyviren.travelbrochures.webview.InAppBrowserClient", false, InAppBrowserClient.class);
    }

    @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
}

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
}

    @Override public void injectMembers(InAppBrowserClient object) {
        object._networkUtils = _networkUtils.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
