/*
 * Dagger binding that creates and injects the singleton AuthenticationModel. The linker first
 * calls attach to resolve seven bindings. getDependencies then splits them: two are constructor
 * dependencies (signal factory and authentication provider) and five are field dependencies. get
 * builds the model through its constructor and fills the fields afterwards, so those five fields
 * are still null while the constructor runs.
 */
package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that is able to inject members of the class and construct new instances of the class.
 *
 */
public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel> implements MembersInjector<AuthenticationModel>, Provider<AuthenticationModel> {
  /**
   * Bindings for the model's five injected fields; each stays null until attach runs.
   */
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<PinManager> _pinManager;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;

  public AuthenticationModel$$InjectAdapter() {
    // true marks the binding singleton, so the graph keeps one model that every class injected
    // with AuthenticationModel shares.
    super("com.cyviren.travelbrochures.auth.AuthenticationModel", "members/com.cyviren.travelbrochures.auth.AuthenticationModel", true, AuthenticationModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // The first two bindings feed the constructor arguments; the other five feed the @Inject
    // fields.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments are reported as get dependencies and fields as members-injection
    // dependencies, telling the linker which bindings get and injectMembers each rely on.
    getBindings.add(_signalFactory);
    getBindings.add(_authenticationProvider);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public AuthenticationModel get() {
    // The constructor receives only the signal factory and provider; the remaining five
    // dependencies are assigned by injectMembers straight after, before the instance is returned.
    AuthenticationModel result = new AuthenticationModel(_signalFactory.get(), _authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationModel object) {
    // Each field receives the value its resolved binding returns from get.
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._pinManager = _pinManager.get();
    object._databaseUtils = _databaseUtils.get();
    object._settingsService = _settingsService.get();
  }
}
