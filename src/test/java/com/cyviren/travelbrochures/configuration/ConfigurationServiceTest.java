/*
 * Checks ConfigurationService and entity loading against StandInServer under StandInApplication.
 * Endpoints are fetched from the server, stored in shared preferences and read back by a fresh
 * instance once the server is stopped. A 404 answer with nothing stored fails, a failed refresh
 * leaves a publication shell, and removing the ProjectId setting stops the load. Fresh services
 * are wired by hand from the application graph, so no in-memory state carries over, and reflection
 * edits private fields to produce bad data.
 */
package com.cyviren.travelbrochures.configuration;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.standin.StandInApplication;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Endpoints come from the configuration service, are cached and
 * read back while the server is down; bad answers and a missing setting fail plainly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ConfigurationServiceTest {
    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, since they share the server.
        StandInServer.stopShared();
    }

    private static <T> T inject(T object) {
        MainApplication.getApplication().getApplicationGraph().inject(object);
        return object;
    }

    /** A new instance, as on a later start of the app. */
    private static ConfigurationService newConfigurationService() {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // Fields are set directly rather than injected. The SharedPreferencesFactory comes from
        // the graph, so every new instance sees the same stored endpoints, while the parser is new
        // each time.
        ConfigurationService service = new ConfigurationService();
        service._httpUtils = graph.get(HttpUtils.class);
        service._configParser = new ConfigurationParser();
        service._sharedPreferencesFactory = graph.get(SharedPreferencesFactory.class);
        return service;
    }

    @Test
    public void endpointsAreFetchedCachedAndReadBackWhileTheServerIsDown() throws Exception {
        String url = StandInServer.shared().getBaseUrl();
        Map<String, String> endpoints = newConfigurationService().getEndpoints(url);
        // Here "edge" is the base URL itself, and "logging" is the base URL plus /logging.
        assertEquals(url, endpoints.get("edge"));
        assertEquals(url + "/logging", endpoints.get("logging"));

        StandInServer.stopShared();
        // A later start: nothing in memory, the server down, the stored endpoints answer.
        assertEquals(endpoints, newConfigurationService().getEndpoints(url));
    }

    @Test
    public void aBadAnswerWithNothingCachedFails() throws Exception {
        StandInServer.shared().connectApp();
        // The app's own first fetch is done (it stores the endpoints); then forget them.
        MainApplication.getApplication().getApplicationGraph().get(SettingsService.class).getDeliveryEndpoint();
        // Clears the endpoint preferences file so the next instance has nothing stored to fall
        // back on.
        MainApplication.getApplication().getApplicationGraph().get(SharedPreferencesFactory.class)
                .getSharedPreferences(ConfigurationService.SHARED_PREFERENCES_NAME, 0).edit().clear().commit();
        try {
            // The /missing path gets a 404 from the server, which must surface as an IOException.
            newConfigurationService().getEndpoints(StandInServer.shared().getBaseUrl() + "/missing");
            fail("A 404 answer gave endpoints");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aBadEntityDocumentLeavesTheShell() throws Exception {
        StandInServer.shared().connectApp();
        UnversionedReference<Publication> reference = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class).getOrCreatePublicationReference();
        Publication shell = reference.getCurrent();
        assertTrue(shell.isShell());
        // The shell's href with a changed project: the server answers 404.
        Field href = com.cyviren.travelbrochures.model.Entity.class.getDeclaredField("_selfHref");
        href.setAccessible(true);
        href.set(shell, "/publication/nosuchproject");
        Operation<?> refresh = shell.refresh();
        refresh.waitForCompletion();
        // The failure is carried on the operation as a DistributionException; waitForCompletion
        // itself is not expected to throw.
        assertTrue(refresh.getThrowable() instanceof DistributionException);
        // The failed load leaves the reference's current object a shell.
        assertTrue(reference.getCurrent().isShell());
    }

    @Test
    public void aMissingProjectIdStopsTheLoad() throws Exception {
        SettingsService settings = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
        Field field = SettingsService.class.getDeclaredField("_settings");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(settings)).remove("ProjectId");
        try {
            // Creating the publication reference without a ProjectId must throw
            // IllegalStateException.
            MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class).getOrCreatePublicationReference();
            fail("Loaded a publication without a ProjectId");
        } catch (IllegalStateException expected) {
        }
    }
}
