/*
 * Dagger members-injection binding for OperationProgressBar, which fills the view's ThreadUtils
 * field and never constructs the view. attach asks the linker for the ThreadUtils binding,
 * getDependencies reports that binding, and injectMembers copies its instance into the view's
 * package-private field. attach must run before injectMembers, because the field binding stays
 * null until it is linked.
 */
package com.cyviren.travelbrochures.collectionview.view;

import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing the members injection API of OperationProgressBar.
 */
public final class OperationProgressBar$$InjectAdapter
        extends Binding<OperationProgressBar> implements MembersInjector<OperationProgressBar> {
    private Binding<ThreadUtils> _threadUtils;

    /**
     * The null provide key and the false singleton flag mean this binding can only inject into an
     * existing view. It cannot create or provide one.
     */
    public OperationProgressBar$$InjectAdapter() {
        super(null, "members/com.cyviren.travelbrochures.collectionview.view.OperationProgressBar", false,
                OperationProgressBar.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils",
                OperationProgressBar.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(OperationProgressBar object) {
        object._threadUtils = _threadUtils.get();
    }

}
