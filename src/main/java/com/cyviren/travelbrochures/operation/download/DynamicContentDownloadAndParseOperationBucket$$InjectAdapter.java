/*
 * Injects the bucket's operation factory, purge manager and shared-resource helper through Dagger
 * bindings. attach looks each binding up by key through the Linker, getDependencies reports those
 * bindings as members-injection dependencies, and injectMembers copies each bound value into the
 * matching field. attach must run before injectMembers, because until then the binding fields are
 * null and injectMembers would fail. The superclass members binding runs after the three fields
 * are set, so OperationBucket's own injected fields are filled in the same pass.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperationBucket$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperationBucket> implements MembersInjector<DynamicContentDownloadAndParseOperationBucket> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<OperationBucket> supertype;

    public DynamicContentDownloadAndParseOperationBucket$$InjectAdapter() {
        // The null provide key means this binding only injects members of an existing instance and
        // never constructs one. The members key names the target class, and false marks it as not
        // a singleton.
        super(null, "members/com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperationBucket", false, DynamicContentDownloadAndParseOperationBucket.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker
                .requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils",
                        DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        // The two trailing flags mean the superclass is not required to have injectable members
        // and that the binding is treated as a library binding. This lets OperationBucket be
        // linked even if it declares nothing to inject.
        supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationBucket", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        // All four are members-injection dependencies and none are provision dependencies, which
        // matches a binding that only fills fields.
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DynamicContentDownloadAndParseOperationBucket object) {
        object._operationFactory = _operationFactory.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        // The subclass fields are set first and the superclass members after them.
        supertype.injectMembers(object);
    }

}
