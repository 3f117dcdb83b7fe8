package com.cyviren.travelbrochures.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing a factory that creates a new instances of ScrollerFactory
 * by calling the {@code @Inject} annotated constructor of ScrollerFactory.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

    public ScrollerFactory$$InjectAdapter() {
        // The two keys are the provider key and the "members/" key; true marks the binding as a
        // singleton, matching @Singleton on ScrollerFactory.
        super("com.cyviren.travelbrochures.utils.factories.ScrollerFactory", "members/com.cyviren.travelbrochures.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
    }

    @Override
    public ScrollerFactory get() {
        // ScrollerFactory has no injected fields, so the constructor alone yields a complete
        // instance.
        ScrollerFactory result = new ScrollerFactory();
        return result;
    }
}
