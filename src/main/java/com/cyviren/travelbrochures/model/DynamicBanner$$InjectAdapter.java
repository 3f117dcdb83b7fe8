/*
 * Builds and injects DynamicBanner objects for Dagger. attach resolves two bindings: the
 * EntityDeliveryServiceParser and the members injector of the DynamicContent supertype.
 * getDependencies reports both as members-injection dependencies. get creates a banner with the
 * package-private constructor and passes it to injectMembers, which sets the parser field and then
 * has the supertype binding inject the inherited fields.
 */
package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DynamicBanner>} implementation which provides
 * {@code DynamicBanner} instances to Dagger and injects their members,
 * including those of the {@code DynamicContent} supertype.
 */
public final class DynamicBanner$$InjectAdapter extends Binding<DynamicBanner>
    implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<DynamicContent> supertype;

  public DynamicBanner$$InjectAdapter() {
    super("com.cyviren.travelbrochures.model.DynamicBanner", "members/com.cyviren.travelbrochures.model.DynamicBanner", false, DynamicBanner.class);
  }

  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser", DynamicBanner.class, getClass().getClassLoader());
    // The members/ key requests the supertype's field injector rather than a provider, so the
    // injected fields declared in DynamicContent are filled as well.
    supertype = (Binding<DynamicContent>) linker.requestBinding("members/com.cyviren.travelbrochures.model.DynamicContent", DynamicBanner.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  @Override public DynamicBanner get() {
    DynamicBanner result = new DynamicBanner();
    // Injecting before returning means a banner from get never has a null _entityParser.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DynamicBanner object) {
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }

}
