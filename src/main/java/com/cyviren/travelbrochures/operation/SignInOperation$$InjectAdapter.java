package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<SignInOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting each of the {@code @Inject}-annotated fields
 * <li>Injecting the supertypes' {@code @Inject}-annotated fields
 * </ul>
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation>
    implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    // No provide key is given because the constructor needs a username and password. This adapter
    // only injects fields into instances created elsewhere.
    super(null, "members/com.cyviren.travelbrochures.operation.SignInOperation", false,
        SignInOperation.class);
  }

  /**
   * Used internally by Dagger to fetch bindings for each of the
   * {@code @Inject}-annotated fields in the transitive closure of
   * {@code SignInOperation}'s dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding(
        "com.cyviren.travelbrochures.auth.AuthenticationProvider", SignInOperation.class,
        getClass().getClassLoader());
    // The Operation binding is requested for members only, so fields declared on the parent class
    // also get injected.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/com.cyviren.travelbrochures.operation.Operation", SignInOperation.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed for members injection to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject}-annotated fields in the given instance,
   * as well as any supertypes.
   */
  @Override
  public void injectMembers(SignInOperation object) {
    // The provider field is assigned before the supertype fields. Both are set before the instance
    // is returned to the caller.
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }
}
