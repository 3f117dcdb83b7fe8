/*
 * Dagger 1 members-injection binding for ManifestJsonDownloadOperation. attach looks up bindings
 * for LoggingService, EntitlementService and ChromeCustomization, plus the members binding of
 * AbstractDynamicContentDownloadOperation. getDependencies registers all four as member-injection
 * dependencies. injectMembers then assigns the three fields before delegating to the superclass
 * injector. Only fields of an already constructed operation are set, because the operation's
 * constructor takes explicit arguments supplied by its creator.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    // A null provide key means this binding never creates the operation; it only injects into
    // instances passed to injectMembers.
    super(null, "members/com.cyviren.travelbrochures.operation.download.ManifestJsonDownloadOperation", false, ManifestJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cyviren.travelbrochures.logging.LoggingService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The trailing false, true ask for the superclass members binding without requiring it to have
    // injections, so linking works whether or not the base class declares injected fields.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.download.AbstractDynamicContentDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    // The three assignments are independent of one another; each takes the current instance from
    // its resolved binding.
    object._loggingService = _loggingService.get();
    object._entitlementService = _entitlementService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The base class members are injected last, after this class's three fields.
    supertype.injectMembers(object);
  }
}
