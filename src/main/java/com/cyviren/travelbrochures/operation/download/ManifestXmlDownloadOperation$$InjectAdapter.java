/*
 * Gives Dagger's linker member injection for ManifestXmlDownloadOperation. attach looks up
 * bindings for the three injected services and for the members of the superclass. getDependencies
 * reports those bindings to the graph. injectMembers fills the fields from them and then hands the
 * object to the superclass binding. attach must run before injectMembers, because the binding
 * fields stay null until it does.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Member injector to allow injection of {@link ManifestXmlDownloadOperation} members.
 *
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation>
		implements MembersInjector<ManifestXmlDownloadOperation> {

  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The key has the "members/" prefix and the provide key is null, so this binding only injects
    // fields into an instance built elsewhere and never constructs one; false makes it
    // non-singleton.
    super(null, "members/com.cyviren.travelbrochures.operation.download.ManifestXmlDownloadOperation", false,
        ManifestXmlDownloadOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService",
        ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cyviren.travelbrochures.logging.LoggingService",
        ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization",
        ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    // The superclass is requested by its members key, not as a provided type. The false flag lets
    // it resolve even if the superclass declares no injected fields.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.download.AbstractDynamicContentDownloadOperation",
        ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into getBindings, because none of them
    // feeds a constructor.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The superclass fields are injected after this class's own fields, so this object's service
    // fields are already set when the supertype runs.
    supertype.injectMembers(object);
  }

}
