/*
 * Dagger members-injection binding that fills the six injected fields of DpsSystemWebViewClient.
 * The linker first calls attach, which resolves one binding per field plus a members binding for
 * the Cordova superclass. getDependencies then reports all of them so the graph can be checked and
 * linked. injectMembers copies each binding's value into the matching field and then lets the
 * superclass binding inject its own members. attach must run before the other two methods, because
 * until then every binding field is null.
 */
package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.ExtensibilityUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * A binding for members of {@link DpsSystemWebViewClient} that were inject annotated.
 */
public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient>
        implements MembersInjector<DpsSystemWebViewClient> {
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
    private Binding<ExtensibilityUtils> _extensibilityUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;

    private Binding<SystemWebViewClient> supertype;

    /**
     * The key string is the members key under which the linker finds this adapter; false marks it
     * as not a singleton, and the class is passed as the requiring type.
     */
    public DpsSystemWebViewClient$$InjectAdapter() {
        // This binding is not directly instantiated, so we leave out the deps.
        super(null, "members/com.cyviren.travelbrochures.webview.DpsSystemWebViewClient", false,
                DpsSystemWebViewClient.class);
    }

    /**
     * Each dependency is looked up by its fully qualified class name, with DpsSystemWebViewClient
     * passed as the type that requires it so resolution errors can name it.
     */
    @Override public void attach(Linker linker) {
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
        _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>) linker.requestBinding(
                "com.cyviren.travelbrochures.webview.DpsPluginJSInterceptor",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
        _extensibilityUtils = (Binding<ExtensibilityUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.ExtensibilityUtils",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.concurrent.ThreadUtils",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.DeviceUtils",
                DpsSystemWebViewClient.class, getClass().getClassLoader());
    
        // The "members/" prefix asks for the superclass's field-injection binding rather than a
        // provider; mustHaveInjections false and library true let it resolve even when
        // SystemWebViewClient declares nothing to inject.
        supertype = (Binding<SystemWebViewClient>) linker.requestBinding(
                "members/org.apache.cordova.engine.SystemWebViewClient",
                DpsSystemWebViewClient.class, getClass().getClassLoader(),
                /* mustHaveInjections = */ false,
                /* library = */ true);
    }

    /**
     * Every dependency goes into injectMembersBindings and none into getBindings, since this
     * binding only fills fields and never constructs an instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(_dpsPluginJSInterceptor);
        injectMembersBindings.add(_extensibilityUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);

        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DpsSystemWebViewClient object) {
        object._networkUtils = _networkUtils.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
        object._extensibilityUtils = _extensibilityUtils.get();
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();

        // The superclass members are injected after this class's own fields, so both levels are
        // filled by one call.
        supertype.injectMembers(object);
    }
}
