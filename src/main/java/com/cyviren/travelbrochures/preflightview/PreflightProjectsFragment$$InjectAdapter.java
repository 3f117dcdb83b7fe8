/*
 * Dagger 1 binding that both constructs and injects PreflightProjectsFragment: get builds a
 * fragment with its no-argument constructor, then injectMembers fills its thread utilities and
 * preflight model from the bindings that attach requested. attach must run first, since both
 * binding fields are null until then. Unlike the adapter's binding, it registers a provide key, so
 * the graph can hand out fragment instances directly.
 */
package com.cyviren.travelbrochures.preflightview;

import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for PreflightProjectsFragment.
 */
public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment> implements Provider<PreflightProjectsFragment>, MembersInjector<PreflightProjectsFragment> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PreflightModel> _preflightModel;

  public PreflightProjectsFragment$$InjectAdapter() {
    // Registered under both the provide key and the "members/" key; false means not a singleton,
    // so each get call creates a new fragment.
    super("com.cyviren.travelbrochures.preflightview.PreflightProjectsFragment", "members/com.cyviren.travelbrochures.preflightview.PreflightProjectsFragment", false, PreflightProjectsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", PreflightProjectsFragment.class, getClass().getClassLoader());
    _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.cyviren.travelbrochures.preflightview.PreflightModel", PreflightProjectsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field injections, so nothing goes into getBindings.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_preflightModel);
  }

  @Override
  public PreflightProjectsFragment get() {
    // The fragment is fully injected before it is returned, so callers never see null
    // dependencies.
    PreflightProjectsFragment result = new PreflightProjectsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightProjectsFragment object) {
    object._threadUtils = _threadUtils.get();
    object._preflightModel = _preflightModel.get();
  }
}
