/*
 * Provides the Dagger binding that both constructs InAppBrowserFragment and fills its injected
 * fields. attach requests the WebViewUtils, ExternalIntentHandler, WebViewClientFactory and
 * ChromeCustomization bindings from the Linker. getDependencies reports all four as
 * members-injection dependencies. get creates a fragment with its no-argument constructor and
 * passes it to injectMembers, which assigns each binding's instance to the matching field. Both
 * get and injectMembers rely on attach having run first.
 */
package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InAppBrowserFragment>} implementation which creates
 * {@link InAppBrowserFragment} instances and injects their members.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {

    private Binding<WebViewUtils> _webViewUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<WebViewClientFactory> _webViewClientFactory;
    private Binding<ChromeCustomization> _chromeCustomization;

    public InAppBrowserFragment$$InjectAdapter() {
        // This binding passes a provide key as well as a members key, so the graph can supply
        // whole fragment instances, not just fill existing ones. The false flag marks it as not a
        // singleton, so each get builds a new fragment.
        super("com.cyviren.travelbrochures.webview.InAppBrowserFragment",
            "members/com.cyviren.travelbrochures.webview.InAppBrowserFragment", false,
            InAppBrowserFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding(
            "com.cyviren.travelbrochures.web.WebViewUtils", InAppBrowserFragment.class,
            getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding(
            "com.cyviren.travelbrochures.utils.ExternalIntentHandler",
            InAppBrowserFragment.class, getClass().getClassLoader());
        _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding(
            "com.cyviren.travelbrochures.webview.WebViewClientFactory", InAppBrowserFragment.class,
            getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
            "com.cyviren.travelbrochures.chrome.ChromeCustomization", InAppBrowserFragment.class,
            getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_webViewClientFactory);
        injectMembersBindings.add(_chromeCustomization);
    }

    @Override
    public InAppBrowserFragment get() {
        // Construction and injection happen together here, so every fragment returned by get
        // already has all four fields set.
        InAppBrowserFragment result = new InAppBrowserFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InAppBrowserFragment object) {
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._webViewClientFactory = _webViewClientFactory.get();
        object._chromeCustomization = _chromeCustomization.get();
    }
}
