package com.cyviren.travelbrochures.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing a factory that creates a new instances of StreamFactory
 * by calling the {@code @Inject} annotated constructor of StreamFactory.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

    public StreamFactory$$InjectAdapter() {
        // true marks the binding as a singleton, matching @Singleton on StreamFactory.
        super("com.cyviren.travelbrochures.utils.factories.StreamFactory", "members/com.cyviren.travelbrochures.utils.factories.StreamFactory", true, StreamFactory.class);
    }

    @Override
    public StreamFactory get() {
        // No injected fields, so nothing runs after the constructor.
        StreamFactory result = new StreamFactory();
        return result;
    }
}
