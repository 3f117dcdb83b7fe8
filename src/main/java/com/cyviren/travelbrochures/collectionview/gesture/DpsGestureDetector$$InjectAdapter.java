/*
 * Dagger provider for the singleton DpsGestureDetector: attach resolves the Context and
 * DpsGestureListener bindings, getDependencies lists them as constructor dependencies, and get
 * builds a detector from their current instances.
 */
package com.cyviren.travelbrochures.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsGestureDetector$$InjectAdapter extends Binding<DpsGestureDetector> implements Provider<DpsGestureDetector> {
  private Binding<Context> context;
  private Binding<DpsGestureListener> listener;

  public DpsGestureDetector$$InjectAdapter() {
    // Unlike a members-only adapter, this passes a provide key so the graph can create the type,
    // and true marks it as a singleton, matching the @Singleton on the class.
    super("com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector", "members/com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector", true, com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector.class, getClass().getClassLoader());
    listener = (Binding<DpsGestureListener>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener", com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override
  public com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector get() {
    // Each call constructs a fresh detector; reusing one instance relies on the graph honouring
    // the singleton flag.
    com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector result = new com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector(context.get(), listener.get());
    return result;
  }
}
