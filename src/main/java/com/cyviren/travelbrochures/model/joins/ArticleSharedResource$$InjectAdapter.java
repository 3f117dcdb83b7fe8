package com.cyviren.travelbrochures.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from {@link com.cyviren.travelbrochures.model.joins.ArticleSharedResource} to its {@link javax.inject.Inject @Inject} annotations.
 * This binding is also a {@link javax.inject.Provider Provider}.
 */
public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource> implements MembersInjector<ArticleSharedResource>, Provider<ArticleSharedResource> {
  private Binding<DynamicContentSharedResource> supertype;

  public ArticleSharedResource$$InjectAdapter() {
    // Keys for providing and for member-injecting this class; false marks it as not a singleton.
    super("com.cyviren.travelbrochures.model.joins.ArticleSharedResource", "members/com.cyviren.travelbrochures.model.joins.ArticleSharedResource", false, com.cyviren.travelbrochures.model.joins.ArticleSharedResource.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Must run before get or injectMembers, both of which dereference supertype.
    supertype = (Binding<DynamicContentSharedResource>)linker.requestBinding("members/com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource", com.cyviren.travelbrochures.model.joins.ArticleSharedResource.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public ArticleSharedResource get() {
    ArticleSharedResource result = new ArticleSharedResource();
    // Built with the no-arg constructor, then given the superclass's injected members.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleSharedResource object) {
    supertype.injectMembers(object);
  }

}
