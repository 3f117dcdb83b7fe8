/*
 * Dagger 1 members injection for PreflightProjectsAdapter: attach asks the Linker for the four
 * service bindings by key, getDependencies reports them so the graph can link them, and
 * injectMembers copies each binding's value into the adapter's package-visible fields. attach must
 * run before getDependencies or injectMembers, because the binding fields stay null until then.
 * This binding only injects members of an existing adapter; it never constructs one, which is why
 * the adapter calls inject(this) from its own constructor.
 */
package com.cyviren.travelbrochures.preflightview;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for PreflightProjectsAdapter.
 */
public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter> implements MembersInjector<PreflightProjectsAdapter> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public PreflightProjectsAdapter$$InjectAdapter() {
    // The first argument is the provide key; passing null means the graph cannot ask this binding
    // for a new adapter, only for member injection under the "members/" key, and false marks it as
    // not a singleton.
    super(null, "members/com.cyviren.travelbrochures.preflightview.PreflightProjectsAdapter", false, PreflightProjectsAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and PreflightProjectsAdapter.class is passed as
    // the class that requires it.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", PreflightProjectsAdapter.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", PreflightProjectsAdapter.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the adapter has no injected constructor; all four
    // dependencies are field injections.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public void injectMembers(PreflightProjectsAdapter object) {
    // Every value comes from a binding attached in attach, so calling this before linking would
    // fail on a null binding.
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}
