package com.cyviren.travelbrochures.content;

import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.cyviren.travelbrochures.content.ScrollView2D}'s members.
 * This binding is not cachable so that multiple instances may exist.
 *
 * This binding supplements any {@link Binding} that a constructor instantiated;
 * including one with {@code @Inject} annotations on its constructors.
 */
public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D>
        implements MembersInjector<ScrollView2D> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<ScrollerFactory> _scrollerFactory;

    /**
     * Members-only binding, with no provider key and not a singleton. ScrollView2D instances are
     * created elsewhere and then passed to injectMembers.
     */
    public ScrollView2D$$InjectAdapter() {
        super(null, "members/com.cyviren.travelbrochures.content.ScrollView2D", false, ScrollView2D.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are fully qualified class names, so moving or renaming any of these classes means
        // updating the matching string.
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding(
                "com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
        _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
    }

    /**
     * Returns the binding's member dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_scrollerFactory);
    }

    /**
     * Injects any member fields annotated with {@code @Inject}.
     */
    @Override
    public void injectMembers(ScrollView2D object) {
        // No supertype binding is requested, so only these three fields are set here and no
        // superclass members are injected.
        object._threadUtils = _threadUtils.get();
        object._gestureDetector = _gestureDetector.get();
        object._scrollerFactory = _scrollerFactory.get();
    }
}
