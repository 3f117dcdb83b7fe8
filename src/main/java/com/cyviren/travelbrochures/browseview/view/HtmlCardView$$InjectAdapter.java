/*
 * Dagger members-injection binding for HtmlCardView, with one binding per injected field plus one
 * for the CardView members. attach resolves each dependency from the Linker by its key string,
 * getDependencies reports the same bindings to the graph, and injectMembers copies each resolved
 * instance into the view's fields. attach has to run before injectMembers, because every binding
 * field stays null until the Linker fills it. The application graph's inject(this) call in the
 * HtmlCardView constructor is what causes these fields to be filled.
 */
package com.cyviren.travelbrochures.browseview.view;

import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.ViewUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<HtmlCardView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the ObjectGraph {@code D}
 * <li>Resolving the bindings for each of its injected fields
 * <li>This binding's membersInjectionRequested flag
 * </ul>
 */
public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView> implements MembersInjector<HtmlCardView> {
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ViewUtils> _viewUtils;
  /**
   * Members binding for the parent class, used so that fields CardView declares for injection are
   * filled too.
   */
  private Binding<CardView> supertype;

  public HtmlCardView$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members into an existing view and
    // never constructs one; false marks it as not a singleton.
    super(null, "members/com.cyviren.travelbrochures.browseview.view.HtmlCardView", false, HtmlCardView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names, so moving or renaming one of these types without
    // updating its string leaves the binding unresolved; HtmlCardView.class is passed as the type
    // that requires it.
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationManager", HtmlCardView.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", HtmlCardView.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils", HtmlCardView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", HtmlCardView.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager", HtmlCardView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils", HtmlCardView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", HtmlCardView.class, getClass().getClassLoader());
    _viewUtils = (Binding<ViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.ViewUtils", HtmlCardView.class, getClass().getClassLoader());
    // The members key and the extra arguments (false, true) let the CardView binding be requested
    // even if CardView declares no injected fields of its own.
    supertype = (Binding<CardView>) linker.requestBinding("members/com.cyviren.travelbrochures.browseview.view.CardView", HtmlCardView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_viewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardView object) {
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._viewUtils = _viewUtils.get();
    supertype.injectMembers(object);
  }

}
