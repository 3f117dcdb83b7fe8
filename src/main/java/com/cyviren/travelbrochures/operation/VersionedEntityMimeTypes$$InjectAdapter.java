package com.cyviren.travelbrochures.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<VersionedEntityMimeTypes>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the no-arguments constructor
 * </ul>
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes>
    implements Provider<VersionedEntityMimeTypes> {

  /**
   * There is no attach or injectMembers because the class has no injected fields.
   */
  public VersionedEntityMimeTypes$$InjectAdapter() {
    // The true flag mirrors @Singleton. get() below builds a new instance on every call, so
    // single-instance reuse comes from Dagger's handling of singleton bindings.
    super("com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes",
        "members/com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes", true,
        VersionedEntityMimeTypes.class);
  }

  /**
   * Returns an instance of
   * {@code com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes} with its
   * {@code @Inject}-annotated constructor invoked.
   */
  @Override
  public VersionedEntityMimeTypes get() {
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }
}
