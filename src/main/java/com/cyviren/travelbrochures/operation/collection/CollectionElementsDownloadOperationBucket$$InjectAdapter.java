package com.cyviren.travelbrochures.operation.collection;

import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<CollectionElementsDownloadOperationBucket>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting each of the {@code @Inject}-annotated fields
 * <li>Injecting the supertypes' {@code @Inject}-annotated fields
 * </ul>
 */
public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket>
    implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    // No provide key is given because the constructor takes a collection element and a collection.
    // This adapter only injects fields into existing instances.
    super(null, "members/com.cyviren.travelbrochures.operation.collection.CollectionElementsDownloadOperationBucket", false, 
        CollectionElementsDownloadOperationBucket.class);
  }

  /**
   * Used internally by Dagger to fetch bindings for each of the {@code @Inject}-annotated fields
   * in the transitive closure of {@code CollectionElementsDownloadOperationBucket}'s dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // The OperationBucket binding is requested for members only, so fields injected on the parent
    // bucket class are filled too.
    supertype = (Binding<OperationBucket>)linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed for members injection to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject}-annotated fields in the given instance, 
   * as well as any supertypes.
   */
  @Override public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    // The factory is assigned first, then the supertype fields. The factory is used only when
    // getItems builds the steps, which happens after injection.
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }
}
