/*
 * Dagger binding that supplies AuthProgressDialogFactory by calling its no-argument constructor.
 * It has no dependencies, so it needs no attach or member injection step.
 */
package com.cyviren.travelbrochures.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding that is able to construct new instances of the class.
 *
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

  public AuthProgressDialogFactory$$InjectAdapter() {
    // The first key lets the graph provide the type, the second names its members injection, and
    // true marks the binding as singleton, matching the class's @Singleton.
    super("com.cyviren.travelbrochures.auth.AuthProgressDialogFactory", "members/com.cyviren.travelbrochures.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }
}
