/*
 * Supplies Dagger with new DistilledCardTemplate objects: the constructor registers the binding
 * under the class key and its members key, and get builds each instance with the no-argument
 * constructor, injecting no members.
 */
package com.cyviren.travelbrochures.model;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<DistilledCardTemplate>} implementation which provides
 * new {@code DistilledCardTemplate} instances to Dagger.
 */
public final class DistilledCardTemplate$$InjectAdapter extends Binding<DistilledCardTemplate>
    implements Provider<DistilledCardTemplate> {
  public DistilledCardTemplate$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call returns a fresh
    // template.
    super("com.cyviren.travelbrochures.model.DistilledCardTemplate", "members/com.cyviren.travelbrochures.model.DistilledCardTemplate", false, DistilledCardTemplate.class);
  }

  @Override public DistilledCardTemplate get() {
    DistilledCardTemplate result = new DistilledCardTemplate();
    return result;
  }

}
