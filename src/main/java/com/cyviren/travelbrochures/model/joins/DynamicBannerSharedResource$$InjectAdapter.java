/*
 * Lets Dagger build DynamicBannerSharedResource, which declares no injected members of its own.
 * attach requests the members binding of DynamicContentSharedResource, and injectMembers passes
 * each object to it so the inherited fields are filled. get builds with the no-argument
 * constructor and then injects.
 */
package com.cyviren.travelbrochures.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DynamicBannerSharedResource$$InjectAdapter extends Binding<DynamicBannerSharedResource> implements Provider<DynamicBannerSharedResource>, MembersInjector<DynamicBannerSharedResource> {
	private Binding<DynamicContentSharedResource> supertype;
	
	public DynamicBannerSharedResource$$InjectAdapter(){
		super("com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource","members/com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource",false, DynamicBannerSharedResource.class);
	}
	
	@Override
	public void attach(Linker linker) {
		// The last two arguments are mustHaveInjections false and library true, so the supertype
		// binding may carry no injections.
		supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource", DynamicBannerSharedResource.class, getClass().getClassLoader(), false, true);
	}
	
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(supertype);
		
	}
	
	@Override
	public DynamicBannerSharedResource get() {
		DynamicBannerSharedResource result = new DynamicBannerSharedResource();
		injectMembers(result);
		return result;
	}
	
	@Override
	public void injectMembers(DynamicBannerSharedResource object) {
		supertype.injectMembers(object);
	}
}
