/*
 * Fills the static persistence manager field of ArticleSharedResource from the dependency graph.
 * attach first requests the PersistenceManager binding, and inject then writes that binding's
 * instance into the static field, so inject must run after attach. The DAO lookup in
 * ArticleSharedResource depends on that field being set first.
 */
package com.cyviren.travelbrochures.model.joins;

import com.cyviren.travelbrochures.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Performs field injection for {@link com.cyviren.travelbrochures.model.joins.ArticleSharedResource}.
 */
public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cyviren.travelbrochures.persistence.PersistenceManager", com.cyviren.travelbrochures.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    com.cyviren.travelbrochures.model.joins.ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }

}
