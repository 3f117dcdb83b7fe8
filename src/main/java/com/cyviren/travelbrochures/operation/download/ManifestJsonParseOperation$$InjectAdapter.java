/*
 * Injects the dependencies of a ManifestJsonParseOperation instance through Dagger's Binding and
 * MembersInjector types. attach looks up one binding per injected field by its type-name key, plus
 * a members binding for the Operation superclass. getDependencies reports every one of them as a
 * members-injection dependency. injectMembers then assigns each field from its binding and hands
 * the same object to the superclass binding. attach must run before injectMembers, because every
 * binding field stays null until it is linked.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ManifestJsonParseOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the ManifestJsonParseOperation members marked with {@literal @}{@link
 *     javax.inject.Inject}.
 * </ul>
 */
public final class ManifestJsonParseOperation$$InjectAdapter
        extends Binding<ManifestJsonParseOperation>
        implements MembersInjector<ManifestJsonParseOperation> {
    /**
     * Each binding is set in attach and read in injectMembers, and matches the field of the same
     * name on the operation.
     */
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<NetworkUtils> _networkUtils;
    /**
     * Binding for the injected members Operation itself declares, so superclass fields are filled
     * as well.
     */
    private Binding<Operation> supertype;

    public ManifestJsonParseOperation$$InjectAdapter() {
        // A null provide key with a "members/" key makes this binding inject fields into an
        // existing instance rather than construct one; false marks it as not a singleton.
        super(null, "members/com.cyviren.travelbrochures.operation.download.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified type names; the operation class is passed as the requester so a
        // failed lookup names it, and this adapter's class loader resolves the type.
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
        // Requested by members key, so only Operation's own injected fields are handled; the
        // trailing flags let linking succeed even if Operation has no injectable members.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into injectMembersBindings and nothing into getBindings, because this
        // adapter only fills fields and never builds the object.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ManifestJsonParseOperation object) {
        // Fields are assigned directly, so they must stay visible to this package rather than
        // private.
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._networkUtils = _networkUtils.get();
        // Superclass members are injected after the subclass fields.
        supertype.injectMembers(object);
    }
}
