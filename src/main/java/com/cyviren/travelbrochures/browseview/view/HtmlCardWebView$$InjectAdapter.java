/*
 * Dagger members-injection binding for HtmlCardWebView. It resolves the one field the class
 * declares, _contentLifecycleDelegateFactory, and the DpsAbstractWebView members binding, and it
 * reports both to the graph. injectMembers sets the field and then delegates to the parent
 * binding. attach has to run before injectMembers, since both bindings are null until then.
 */
package com.cyviren.travelbrochures.browseview.view;

import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<HtmlCardWebView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the ObjectGraph {@code D}
 * <li>Resolving the bindings for each of its injected fields
 * <li>This binding's membersInjectionRequested flag
 * </ul>
 */
public final class HtmlCardWebView$$InjectAdapter extends Binding<HtmlCardWebView> implements MembersInjector<HtmlCardWebView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  /**
   * Members binding for DpsAbstractWebView, so that the fields the parent class declares for
   * injection are filled as well.
   */
  private Binding<DpsAbstractWebView> supertype;

  public HtmlCardWebView$$InjectAdapter() {
    // The null provide key makes this a members-only binding that never constructs a web view.
    super(null, "members/com.cyviren.travelbrochures.browseview.view.HtmlCardWebView", false, HtmlCardWebView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory", HtmlCardWebView.class, getClass().getClassLoader());
    // The arguments (false, true) let the parent members binding resolve even if that class
    // declares no injected fields.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.cyviren.travelbrochures.webview.DpsAbstractWebView", HtmlCardWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardWebView object) {
    // The subclass field is set first, and the parent binding fills the inherited fields
    // afterwards.
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    supertype.injectMembers(object);
  }

}
