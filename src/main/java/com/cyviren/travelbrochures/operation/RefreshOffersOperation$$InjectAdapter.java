package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<RefreshOffersOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting each of the {@code @Inject}-annotated fields
 * <li>Injecting the supertypes' {@code @Inject}-annotated fields
 * </ul>
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation>
    implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    // No provide key is given because the only constructor takes an element. This adapter fills
    // fields on instances built elsewhere and cannot create them.
    super(null, "members/com.cyviren.travelbrochures.operation.RefreshOffersOperation", false, 
        RefreshOffersOperation.class);
  }

  /**
   * Used internally by Dagger to fetch bindings for each of the {@code @Inject}-annotated fields
   * in the transitive closure of {@code RefreshOffersOperation}'s dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // The Operation binding is requested for members only, so the fields injected on the parent
    // class are filled in too.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.cyviren.travelbrochures.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed for members injection to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject}-annotated fields in the given instance, 
   * as well as any supertypes.
   */
  @Override public void injectMembers(RefreshOffersOperation object) {
    // This class's own field is set first. The inherited Operation fields are then filled through
    // the supertype binding.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}
