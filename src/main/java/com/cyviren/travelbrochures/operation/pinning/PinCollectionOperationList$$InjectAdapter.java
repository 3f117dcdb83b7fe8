/*
 * Fills the four injected fields of PinCollectionOperationList (operation factory, pin utilities,
 * pin manager and database utilities) and then delegates to OperationList's members binding for
 * the inherited fields. The linker supplies the bindings in attach. getDependencies reports them
 * all as members-injection dependencies, and injectMembers reads each binding's value into the
 * target object. Calling injectMembers before attach would dereference null bindings.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinUtils;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList}'s members.<br>
 * This class injects the registered members in {@code com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList}.
 */
public final class PinCollectionOperationList$$InjectAdapter
        extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {

    public PinCollectionOperationList$$InjectAdapter() {
        // With a null provide key and only a members key, this binding can only inject into
        // instances created elsewhere, here the list built with its collection and element
        // arguments.
        super(null, "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
    }

    private Binding<OperationFactory> _operationFactory;
    private Binding<PinUtils> _pinUtils;
    private Binding<PinManager> _pinManager;
    private Binding<DatabaseUtils> _databaseUtils;

    private Binding<OperationList> supertype;

    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>)linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>)linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", PinCollectionOperationList.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", PinCollectionOperationList.class, getClass().getClassLoader());

        // Requesting OperationList by its members key lets the superclass's own injected fields be
        // filled through this same adapter.
        supertype = (Binding<OperationList>)linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing is added to getBindings, because no constructor dependencies exist for a binding
        // that never constructs its type.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_databaseUtils);

        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PinCollectionOperationList object) {
        // Each value is read from its binding at injection time and written straight into the
        // package-private field of the target.
        object._operationFactory = _operationFactory.get();
        object._pinUtils = _pinUtils.get();
        object._pinManager = _pinManager.get();
        object._databaseUtils = _databaseUtils.get();

        // Superclass members are injected last, after all four subclass fields are set.
        supertype.injectMembers(object);
    }

}
