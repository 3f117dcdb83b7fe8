/*
 * Dagger 1 members-injection binding for DynamicContentUpdateOperationList. attach resolves the
 * ArticleViewUtils binding and the members binding of OperationList. getDependencies reports both
 * as member-injection dependencies, and injectMembers sets the field and then passes the same
 * object on to the superclass injector.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList> implements MembersInjector<DynamicContentUpdateOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationList> supertype;

  public DynamicContentUpdateOperationList$$InjectAdapter() {
    // The provide key is null and only a members key is given, so this binding fills fields of an
    // instance built elsewhere and never constructs one.
    super(null, "members/com.cyviren.travelbrochures.operation.download.DynamicContentUpdateOperationList", false, DynamicContentUpdateOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils", DynamicContentUpdateOperationList.class, getClass().getClassLoader());
    // The trailing false, true request the OperationList members binding without requiring it to
    // have injections, so linking still succeeds if the superclass has no injected fields.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationList", DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentUpdateOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    // The superclass fields are injected after this class's own field.
    supertype.injectMembers(object);
  }
}
