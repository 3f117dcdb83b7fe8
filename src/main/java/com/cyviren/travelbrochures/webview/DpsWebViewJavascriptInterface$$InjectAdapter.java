/*
 * Supplies the Dagger members-injection binding for DpsWebViewJavascriptInterface, which injects
 * itself from its constructor. attach asks the Linker for the ExternalIntentHandler and
 * ThreadUtils bindings. getDependencies reports both as members-injection dependencies, and
 * injectMembers copies each binding's current instance into the matching field. attach must run
 * before injectMembers, because the binding fields stay null until then.
 */
package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewJavascriptInterface>} implementation which injects the members of
 * {@link DpsWebViewJavascriptInterface}.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
    implements MembersInjector<DpsWebViewJavascriptInterface> {

    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<ThreadUtils> _threadUtils;

    public DpsWebViewJavascriptInterface$$InjectAdapter() {
        // The null provide key makes this a members-only binding: it fills the fields of existing
        // instances but never constructs one. The false flag marks it as not a singleton.
        super(null, "members/com.cyviren.travelbrochures.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
    }

    @Override public void attach(Linker linker) {
    // Both bindings are requested with DpsWebViewJavascriptInterface named as the class that
    // requires them, and they are resolved through the class loader that loaded this adapter.
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cyviren.travelbrochures.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
}

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
}

    @Override public void injectMembers(DpsWebViewJavascriptInterface object) {
        object._externalIntentHandler = _externalIntentHandler.get();
        object._threadUtils = _threadUtils.get();
    }
}
