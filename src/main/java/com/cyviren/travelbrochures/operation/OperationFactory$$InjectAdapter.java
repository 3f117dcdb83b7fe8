/*
 * Supplies OperationFactory instances to a Dagger 1 object graph through four steps. attach
 * resolves one binding for each of the eighteen injected dependencies through the Linker.
 * getDependencies reports all of those bindings to the graph as members-injection dependencies.
 * get builds a factory with its no-argument constructor and then hands it to injectMembers, which
 * copies each resolved value into the matching field. attach must run before get or injectMembers,
 * because every binding field is still null until attach assigns it.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a graph injected with {@code @Inject} annotations.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory>
        implements MembersInjector<OperationFactory>, Provider<OperationFactory>
{
    /**
     * Each of these eighteen fields holds the resolved binding for the same-named injected field
     * of OperationFactory. All of them stay null until attach runs. A field added to
     * OperationFactory needs a matching entry here, in attach, in getDependencies and in
     * injectMembers; otherwise it is never filled.
     */
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<DpsDownloadManager> _downloadManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<ArticleXmlReader> _articleXmlReader;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<DynamicContentManifestXmlReader> _manifestXmlReader;
    private Binding<ManifestJsonReader> _manifestJsonReader;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<SharedResourceUtils> _sharedResourceUtils;

    public OperationFactory$$InjectAdapter()
    {
        super("com.cyviren.travelbrochures.operation.OperationFactory", "members/com.cyviren.travelbrochures.operation.OperationFactory",
                true, OperationFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Each key is the fully qualified name of the dependency's type, so it must match the type
        // a module provides under that name. OperationFactory.class is passed as the requiring
        // type, and this adapter's class loader is used to load the named type. The unchecked
        // casts hold only because each key names the same type as its field.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding(
                "com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.FileUtils",
                OperationFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils",
                OperationFactory.class, getClass().getClassLoader());
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.factories.StreamFactory",
                OperationFactory.class, getClass().getClassLoader());
        _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestXmlReader = (Binding<DynamicContentManifestXmlReader>) linker.requestBinding("com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.SharedResourceUtils", OperationFactory.class, getClass().getClassLoader());
    }

    /**
     * Adds the bindings needed to inject the members of {@code OperationFactory}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into the members-injection set and none goes into getBindings. The
        // constructor takes no arguments, so all eighteen dependencies reach the object through
        // field assignment in injectMembers.
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_articleXmlReader);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_manifestXmlReader);
        injectMembersBindings.add(_manifestJsonReader);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_sharedResourceUtils);
    }

    /**
     * Returns an instance of {@code OperationFactory}, with its members injected
     * per {@code @Inject} annotations.
     */
    @Override
    public OperationFactory get()
    {
        // The constructor leaves every field null; the object becomes usable only after the
        // injectMembers call below fills them. Whether the same instance is reused is decided by
        // the singleton flag passed in the constructor above.
        OperationFactory result = new OperationFactory();

        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance.
     */
    @Override
    public void injectMembers(OperationFactory object)
    {
        // Assigns the factory's fields directly, which works only because those fields are
        // package-private and this adapter shares their package. Each get() returns whatever that
        // dependency's own binding provides, shared or new, so the factory ends up holding exactly
        // what the graph supplies for each type.
        object._applicationGraph = _applicationGraph.get();
        object._downloadManager = _downloadManager.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._streamFactory = _streamFactory.get();
        object._articleXmlReader = _articleXmlReader.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._manifestXmlReader = _manifestXmlReader.get();
        object._manifestJsonReader = _manifestJsonReader.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._databaseUtils = _databaseUtils.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
