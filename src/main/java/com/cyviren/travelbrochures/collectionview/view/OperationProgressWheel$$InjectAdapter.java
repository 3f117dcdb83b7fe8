/*
 * Members-injection binding for OperationProgressWheel that fills both the wheel's own field and
 * the members inherited from ProgressWheel. attach requests the ThreadUtils binding and the
 * members binding of ProgressWheel. getDependencies reports both, and injectMembers sets the
 * wheel's field before letting the ProgressWheel binding inject into the same object.
 */
package com.cyviren.travelbrochures.collectionview.view;

import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing the members injection API of OperationProgressWheel.
 */
public final class OperationProgressWheel$$InjectAdapter
        extends Binding<OperationProgressWheel> implements MembersInjector<OperationProgressWheel> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ProgressWheel> supertype;

    public OperationProgressWheel$$InjectAdapter() {
        super(null, "members/com.cyviren.travelbrochures.collectionview.view.OperationProgressWheel", false,
                OperationProgressWheel.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils",
                OperationProgressWheel.class, getClass().getClassLoader());
        // A members key is requested rather than a provide key, because only the superclass's
        // field injection is needed here, not a ProgressWheel instance.
        supertype = (Binding<ProgressWheel>) linker.requestBinding(
                "members/com.cyviren.travelbrochures.collectionview.view.ProgressWheel",
                OperationProgressWheel.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(OperationProgressWheel object) {
        object._threadUtils = _threadUtils.get();
        // The superclass binding receives the same object, so inherited injected fields are filled
        // after the subclass field.
        supertype.injectMembers(object);
    }

}
