/*
 * Injects the article view helper and the operation factory into the update-and-download list
 * through Dagger bindings. attach looks up each binding by key through the Linker, getDependencies
 * reports them as members-injection dependencies, and injectMembers assigns their values before
 * handing the object to the OperationList members binding. attach has to run before injectMembers,
 * or the binding fields are still null when they are read.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateAndDownloadOperationList$$InjectAdapter extends
        Binding<DynamicContentUpdateAndDownloadOperationList> implements
        MembersInjector<DynamicContentUpdateAndDownloadOperationList> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationList> supertype;

    public DynamicContentUpdateAndDownloadOperationList$$InjectAdapter() {
        // The null provide key makes this a members-only binding; it fills fields of an existing
        // list and never constructs one.
        super(null,
                "members/com.cyviren.travelbrochures.operation.download.DynamicContentUpdateAndDownloadOperationList",
                false, DynamicContentUpdateAndDownloadOperationList.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker
                .requestBinding("com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils",
                        DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding(
                "com.cyviren.travelbrochures.operation.OperationFactory",
                DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        // The false and true flags allow OperationList to have no injectable members and mark the
        // binding as a library binding.
        supertype = (Binding<OperationList>) linker.requestBinding(
                "members/com.cyviren.travelbrochures.operation.OperationList",
                DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader(),
                false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DynamicContentUpdateAndDownloadOperationList object) {
        object._articleViewUtils = _articleViewUtils.get();
        object._operationFactory = _operationFactory.get();
        // The superclass members are injected after this class's two fields.
        supertype.injectMembers(object);
    }

}
