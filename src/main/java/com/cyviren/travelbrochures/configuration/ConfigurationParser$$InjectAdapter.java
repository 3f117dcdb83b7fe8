/*
 * Binding that both creates and injects ConfigurationParser. get calls the no-argument constructor
 * and then injectMembers. injectMembers passes the object to the BaseXmlParser members binding
 * that attach requested, and getDependencies lists that superclass binding for the graph.
 */
package com.cyviren.travelbrochures.configuration;

import com.cyviren.travelbrochures.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object that can be provided by the "@Inject" default constructor.
 */
public final class ConfigurationParser$$InjectAdapter
        extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
    private Binding<BaseXmlParser> supertype;

    public ConfigurationParser$$InjectAdapter() {
        // Both a provide key and a members key are given, so this binding can hand out new parsers
        // as well as inject existing ones. The true flag marks it as a singleton, in line with
        // @Singleton on the class.
        super("com.cyviren.travelbrochures.configuration.ConfigurationParser",
                "members/com.cyviren.travelbrochures.configuration.ConfigurationParser", true, ConfigurationParser.class);
    }

    @Override
    public void attach(Linker linker) {
        supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.cyviren.travelbrochures.utils.BaseXmlParser",
                ConfigurationParser.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public ConfigurationParser get() {
        ConfigurationParser result = new ConfigurationParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigurationParser object) {
        supertype.injectMembers(object);
    }

}
