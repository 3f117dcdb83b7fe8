/*
 * Supplies WebViewAuthenticationFragment instances to the Dagger object graph and fills the
 * fragment's eight injected fields. The linker first calls attach, which resolves one binding per
 * dependency using its class-name key. getDependencies then reports those same bindings as
 * members-injection dependencies for graph checks. get builds a fragment and delegates to
 * injectMembers, which copies each binding's value into the matching field. attach must run before
 * the other methods, because every binding field stays null until then.
 */
package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides the fragment and injects its members.
 */
public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment>
    implements MembersInjector<WebViewAuthenticationFragment>, Provider<WebViewAuthenticationFragment> {
  /**
   * One binding per injected field of the fragment; each is null until attach assigns it.
   */
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FontUtils> _fontUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<WebViewUtils> _webViewUtils;

  public WebViewAuthenticationFragment$$InjectAdapter() {
    // The first key is the provision key and the second is the members-injection key; false marks
    // this binding as not singleton-scoped.
    super("com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment", "members/com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment", false, WebViewAuthenticationFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name. The fragment class is passed as the
    // requester, and this adapter's class loader is used to locate the dependency's binding.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.FontUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All eight go into the members-injection set and none into getBindings, because the fragment
    // receives them through fields, not through a constructor.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  /**
   * Creates a new fragment and injects its members.
   */
  @Override public WebViewAuthenticationFragment get() {
    // The no-argument constructor already injects itself through the application graph, so on this
    // path the fields are assigned a second time, with values from these bindings.
    WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@literal @}{@code Inject} annotated fields in the given
   * instance.
   */
  @Override public void injectMembers(WebViewAuthenticationFragment object) {
    // Assignment order matches attach. Each get() returns whatever the bound provider yields, so
    // whether the fragment shares an instance with other users depends on that service's own
    // binding.
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._webViewUtils = _webViewUtils.get();
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }

}
