package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<SignOutOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the no-arguments constructor
 * <li>Injecting each of the {@code @Inject}-annotated fields
 * <li>Injecting the supertypes' {@code @Inject}-annotated fields
 * </ul>
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation>
    implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // Unlike the sign-in adapter, this passes a provide key because the class has a no-argument
    // constructor. The false flag means each request gets a fresh instance.
    super("com.cyviren.travelbrochures.operation.SignOutOperation",
        "members/com.cyviren.travelbrochures.operation.SignOutOperation", false,
        SignOutOperation.class);
  }

  /**
   * Used internally by Dagger to fetch bindings for each of the
   * {@code @Inject}-annotated fields in the transitive closure of {@code SignOutOperation}'s
   * dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding(
        "com.cyviren.travelbrochures.auth.AuthenticationProvider", SignOutOperation.class,
        getClass().getClassLoader());
    // The Operation binding is requested for members only, so the parent's injected fields are
    // filled as well.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/com.cyviren.travelbrochures.operation.Operation", SignOutOperation.class,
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
   * Returns a new instance of {@code com.cyviren.travelbrochures.operation.SignOutOperation}
   * with its fields injected.
   */
  @Override
  public SignOutOperation get() {
    // A new operation is built on every call and its fields are injected before it is returned.
    // Callers therefore never receive one with a null _authenticationProvider.
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject}-annotated fields in the given instance,
   * as well as any supertypes.
   */
  @Override
  public void injectMembers(SignOutOperation object) {
    // The own field is set first, then the inherited fields through the supertype binding.
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }
}
