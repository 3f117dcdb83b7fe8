/*
 * Gives Dagger's linker member injection for ManifestXmlParseOperation. It binds the PurgeManager
 * field and the members of the Operation superclass. It fills the field and then delegates to the
 * superclass binding. attach must run before injectMembers.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Member injector to allow injection of {@link ManifestXmlParseOperation} members.
 *
 */
public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation>
    implements MembersInjector<ManifestXmlParseOperation> {

  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestXmlParseOperation$$InjectAdapter() {
    // The "members/" key with a null provide key means this binding only injects an instance built
    // elsewhere.
    super(null, "members/com.cyviren.travelbrochures.operation.download.ManifestXmlParseOperation",
        false, ManifestXmlParseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager",
        ManifestXmlParseOperation.class, getClass().getClassLoader());
    // Operation is requested by its members key, with false allowing it to have no injected
    // fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.Operation", ManifestXmlParseOperation.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    // The superclass members are injected after _purgeManager has been set.
    supertype.injectMembers(object);
  }

}
