/*
 * Dagger members-injection adapter for DrawerView: attach asks the Linker for one binding per
 * injected field, getDependencies reports those bindings so the graph can link them, and
 * injectMembers copies each binding's instance into the matching field. The calls must run in that
 * order, because injectMembers dereferences bindings that are only assigned in attach. It never
 * constructs a DrawerView; the view builds itself and then asks the graph to inject it.
 */
package com.cyviren.travelbrochures.collectionview.drawer;

import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DrawerView$$InjectAdapter extends Binding<DrawerView> implements MembersInjector<DrawerView> {
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ChromeCustomization> _chromeCustiomization;

  public DrawerView$$InjectAdapter() {
    // A null provide key registers only the members key, so the graph can fill an existing
    // DrawerView but cannot create one; false marks it as not a singleton, and DrawerView.class is
    // passed as the requiring type.
    super(null, "members/com.cyviren.travelbrochures.collectionview.drawer.DrawerView", false, com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name, names DrawerView.class
    // as the type that needs it, and uses this adapter's class loader to find that type's binding.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _chromeCustiomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", com.cyviren.travelbrochures.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into injectMembersBindings rather than getBindings because they are needed only
    // to fill fields, not to call a constructor.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_chromeCustiomization);
  }

  @Override
  public void injectMembers(com.cyviren.travelbrochures.collectionview.drawer.DrawerView object) {
    // Assigns straight into DrawerView's package-visible fields, which works only because this
    // adapter sits in the same package; those fields must stay non-private.
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._signalFactory = _signalFactory.get();
    object._authModel = _authModel.get();
    object._chromeCustiomization = _chromeCustiomization.get();
  }
}
