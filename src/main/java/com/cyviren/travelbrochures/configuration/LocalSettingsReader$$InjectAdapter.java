/*
 * Supplies LocalSettingsReader instances to the Dagger graph. attach asks the linker for the
 * Context binding, getDependencies reports that binding so the graph can resolve it, and get
 * builds a reader from the resolved Context. attach must run before get, because get reads the
 * context field that attach fills.
 */
package com.cyviren.travelbrochures.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader>
    implements
      Provider<LocalSettingsReader>
{
  /**
   * Null until attach assigns it.
   */
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter()
  {
    super(
          "com.cyviren.travelbrochures.configuration.LocalSettingsReader",
          "members/com.cyviren.travelbrochures.configuration.LocalSettingsReader",
          true, LocalSettingsReader.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    context = (Binding<Context>) linker.requestBinding("android.content.Context",
                                                       LocalSettingsReader.class, getClass().getClassLoader());
  }


  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(context);
  }


  @Override
  public LocalSettingsReader get()
  {
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }
}
