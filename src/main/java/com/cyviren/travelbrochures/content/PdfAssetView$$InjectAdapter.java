package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.cyviren.travelbrochures.content.PdfAssetView}'s members.
 * This binding is not cachable so that multiple instances may exist.
 *
 * This binding supplements any {@link Binding} that a constructor instantiated;
 * including one with {@code @Inject} annotations on its constructors.
 */
public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView>
        implements MembersInjector<PdfAssetView> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<AssetView> supertype;

    /**
     * Members-only binding, with no provider key and not a singleton. Instances are constructed by
     * callers and then have their fields injected.
     */
    public PdfAssetView$$InjectAdapter() {
        super(null, "members/com.cyviren.travelbrochures.content.PdfAssetView", false, PdfAssetView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
        // The members binding for AssetView, so the superclass's own injected fields are filled as
        // well.
        supertype = (Binding<AssetView>) linker.requestBinding(
                "members/com.cyviren.travelbrochures.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the binding's member dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any member fields annotated with {@code @Inject}.
     */
    @Override
    public void injectMembers(PdfAssetView object) {
        // This class's field is set first, then the superclass's members are injected.
        object._preferencesService = _preferencesService.get();
        supertype.injectMembers(object);
    }
}
