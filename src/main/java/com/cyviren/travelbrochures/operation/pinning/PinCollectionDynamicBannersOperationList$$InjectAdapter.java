/*
 * Injects the two dependency fields of PinCollectionDynamicBannersOperationList and then hands the
 * same object to the members binding of OperationList, so the superclass fields get filled as
 * well. attach must run first, because it asks the linker for the three bindings that
 * getDependencies reports and injectMembers reads. Until attach has run, all three fields are
 * null.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.cyviren.travelbrochures.operation.pinning.PinCollectionDynamicBannersOperationList}'s members.<br>
 * This class injects the registered members in {@code com.cyviren.travelbrochures.operation.pinning.PinCollectionDynamicBannersOperationList}.
 */
public final class PinCollectionDynamicBannersOperationList$$InjectAdapter
        extends Binding<PinCollectionDynamicBannersOperationList> implements MembersInjector<PinCollectionDynamicBannersOperationList> {

    public PinCollectionDynamicBannersOperationList$$InjectAdapter() {
        // Only a members key is given and no provide key, so this binding fills fields on an
        // existing instance and never constructs one.
        super(null, "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionDynamicBannersOperationList", false, PinCollectionDynamicBannersOperationList.class);
    }

    private Binding<OperationFactory> _operationFactory;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    private Binding<OperationList> supertype;

    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());

        // The supertype is requested by its members key rather than a provide key, so that
        // injectMembers can pass the same instance on to it.
        supertype = (Binding<OperationList>)linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationList", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings go into the members-injection set, and getBindings stays empty
        // because nothing here is constructed.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_sharedResourceUtils);

        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PinCollectionDynamicBannersOperationList object) {
        // get() is called on every injection, so whether each call returns a shared instance or a
        // fresh one is decided by those bindings. The fields are package-private, which lets this
        // class assign them directly.
        object._operationFactory = _operationFactory.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();

        // The subclass fields are assigned before the superclass members are injected.
        supertype.injectMembers(object);
    }

}
