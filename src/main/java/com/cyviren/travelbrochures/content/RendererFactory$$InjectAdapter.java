/*
 * Dagger binding that builds RendererFactory and fills its injected fields. attach must run first,
 * because get and injectMembers read the five dependency bindings that it requests from the linker
 * by key. get passes the executor binding's value to the constructor and then calls injectMembers
 * for the other four fields, so those fields are still null while the constructor runs.
 * getDependencies reports the executor as a constructor dependency and the other four as member
 * dependencies.
 */
package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.pdf.PdfManager;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link RendererFactory}'s constructor and members.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
        implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
    private Binding<PdfManager> _pdfManager;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackgroundExecutor> _executor;

    public RendererFactory$$InjectAdapter() {
        // The third argument, true, marks the binding as a singleton, matching the @Singleton
        // annotation on RendererFactory, so the graph keeps one instance.
        super("com.cyviren.travelbrochures.content.RendererFactory", "members/com.cyviren.travelbrochures.content.RendererFactory", true, RendererFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's plain class name, so it resolves to that type's provider
        // binding rather than a members-only binding.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
        _pdfManager = (Binding<PdfManager>) linker.requestBinding(
                "com.cyviren.travelbrochures.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding(
                "com.cyviren.travelbrochures.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
    }

    /**
     * Returns the binding's constructor and member dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The executor goes into getBindings because it is a constructor argument, which get needs
        // before it can construct the factory.
        getBindings.add(_executor);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
    }

    /**
     * Creates a new instance and injects its members.
     */
    @Override
    public RendererFactory get() {
        // Fields are injected only after construction, so the constructor can rely on nothing but
        // the executor.
        RendererFactory result = new RendererFactory(_executor.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields annotated with {@code @Inject}.
     */
    @Override
    public void injectMembers(RendererFactory object) {
        // Assigns the package-private fields directly, which works because this adapter is in the
        // same package as RendererFactory.
        object._pdfManager = _pdfManager.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
    }
}
