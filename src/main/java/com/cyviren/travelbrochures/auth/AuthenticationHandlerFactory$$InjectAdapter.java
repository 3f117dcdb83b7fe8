/*
 * Dagger binding that both builds AuthenticationHandlerFactory and fills its ObjectGraph field.
 * attach resolves the graph binding and getDependencies reports it as a members dependency. get
 * constructs through the no-argument constructor and then injects members, so a caller of get
 * receives a factory whose graph is already set.
 */
package com.cyviren.travelbrochures.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that is able to inject members of the class and construct new instances of the class.
 *
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    super("com.cyviren.travelbrochures.auth.AuthenticationHandlerFactory", "members/com.cyviren.travelbrochures.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Requests the object graph itself as a dependency, which lets the factory inject objects it
    // creates on its own.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    // Injection has to follow construction, since the graph field can only be assigned once the
    // instance exists.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    // Copies the graph into the package-visible field the factory reads in
    // createAuthenticationHandler.
    object._applicationGraph = _applicationGraph.get();
  }
}
