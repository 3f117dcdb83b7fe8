/*
 * Binding that constructs ConfigurationService and fills its three injected fields. attach looks
 * up the bindings for ConfigurationParser, SharedPreferencesFactory and HttpUtils, and
 * getDependencies reports them as members dependencies. get creates the object with the
 * no-argument constructor and calls injectMembers, which copies each binding's instance into the
 * matching package-private field. attach must have run before get or injectMembers, or these
 * bindings are still null.
 */
package com.cyviren.travelbrochures.configuration;

import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object that can be provided by the "@Inject" default constructor.
 */
public final class ConfigurationService$$InjectAdapter
        extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
    private Binding<ConfigurationParser> _configParser;
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<HttpUtils> _httpUtils;

    public ConfigurationService$$InjectAdapter() {
        // The true flag marks the binding as a singleton, in line with @Singleton on the class.
        super("com.cyviren.travelbrochures.configuration.ConfigurationService",
                "members/com.cyviren.travelbrochures.configuration.ConfigurationService", true, ConfigurationService.class);
    }

    @Override
    public void attach(Linker linker) {
        _configParser = (Binding<ConfigurationParser>) linker.requestBinding("com.cyviren.travelbrochures.configuration.ConfigurationParser",
                ConfigurationService.class, getClass().getClassLoader());
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedPreferencesFactory",
                ConfigurationService.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils", 
                ConfigurationService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_configParser);
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_httpUtils);
    }

    @Override
    public ConfigurationService get() {
        ConfigurationService result = new ConfigurationService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigurationService object) {
        // Each field is set independently and the constructor is empty, so the order of these
        // assignments has no effect.
        object._configParser = _configParser.get();
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._httpUtils = _httpUtils.get();
    }

}
