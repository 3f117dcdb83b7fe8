/*
 * Dagger members injector for AuthenticationHandler. At link time it resolves bindings for the
 * handler's three injected fields and reports them as members-injection dependencies;
 * injectMembers later copies a value from each binding into the matching field. It cannot
 * construct handlers, so a handler must be created elsewhere and then passed in.
 */
package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that is able to inject members of the class.
 *
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<SettingsService> _settingsService;

  public AuthenticationHandler$$InjectAdapter() {
    // A null provide key means the graph can only inject an existing AuthenticationHandler, never
    // create one; false leaves it unscoped.
    super(null, "members/com.cyviren.travelbrochures.auth.AuthenticationHandler", false, AuthenticationHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach must run before injectMembers, because these binding fields stay null until the
    // linker resolves them here.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", AuthenticationHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public void injectMembers(AuthenticationHandler object) {
    // Each get asks the resolved binding for its current value, so the handler shares whatever
    // instances those bindings hand out.
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
    object._settingsService = _settingsService.get();
  }
}
