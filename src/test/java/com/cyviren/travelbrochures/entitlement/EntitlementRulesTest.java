/*
 * Checks the entitlement rules against StandInServer, using the app's EntitlementService and
 * ArticleViewUtils from its application graph. A signed-out refresh stores a negative answer for
 * the product, and a wrong password fails. The right password grants an entitlement with an access
 * ticket, and logout removes the stored answer. ArticleViewUtils says a protected view and article
 * need their entitlements asked again until sign-in, and a free article does not. Both tests sign
 * in and end with logout.
 */
package com.cyviren.travelbrochures.entitlement;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules sign-in and the paywall rest on: what is stored for product ids the service does
 * not grant, and when an article's entitlements must be asked again before it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementRulesTest {
    /**
     * The one product id asked about; the service methods take it as the singleton list below.
     */
    static final String PRODUCT_ID = "com.cyviren.travelbrochures.insider";
    static final List<String> PRODUCT_IDS = Collections.singletonList(PRODUCT_ID);

    private EntitlementService _entitlementService;

    @Before
    public void setUp() throws Exception {
        // Called only to have the shared server running before the service is fetched and used.
        StandInServer.shared();
        _entitlementService = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
    }

    @Test
    public void productsNotGrantedAreStoredAsNotEntitledUntilSignInGrantsThem() throws Exception {
        // Signed out the service grants nothing: the answer is kept, and it is no entitlement.
        _entitlementService.refreshEntitlements(PRODUCT_IDS);
        // Not null shows that a refresh with no grant still stored an answer for these ids.
        Entitlement answer = _entitlementService.getExistingEntitlement(PRODUCT_IDS);
        assertNotNull(answer);
        assertFalse(answer.isEntitlement());

        // A wrong password returns false and does not leave the service signed in.
        assertFalse(_entitlementService.authenticate(null, "reader@example.com", "not the password"));
        assertFalse(_entitlementService.isAuthenticated());

        assertTrue(_entitlementService.authenticate(null, "reader@example.com", "brochure"));
        // Signing in alone is enough to turn the stored answer into an entitlement; no refresh is
        // called in between.
        Entitlement entitlement = _entitlementService.getExistingEntitlement(PRODUCT_IDS);
        assertTrue(entitlement.isEntitlement());
        assertNotNull(entitlement.getAccessTicket());

        _entitlementService.logout();
        // After logout nothing is stored for the ids at all, unlike the signed-out refresh above,
        // which stored a negative answer.
        assertNull(_entitlementService.getExistingEntitlement(PRODUCT_IDS));
    }

    @Test
    public void protectedArticlesAreAskedAgainUntilAnEntitlementIsHeld() throws Exception {
        ArticleViewUtils rules = MainApplication.getApplication().getApplicationGraph().get(ArticleViewUtils.class);
        // Loaded from the server the way the app does, so the rules read the same protection data
        // the app would.
        Collection insider = (Collection) load("/publication/travelbrochures/view/insider;version=1", EntityType.VIEW);
        Article locked = (Article) load("/publication/travelbrochures/article/insider;version=1", EntityType.ARTICLE);
        Article free = (Article) load("/publication/travelbrochures/article/paris;version=1", EntityType.ARTICLE);

        // Opening the locked article in the insider view needs a synchronous refresh first; the
        // free article in the same view does not.
        assertTrue(rules.needsSynchronousEntitlementRefresh(insider, locked));
        assertFalse(rules.needsSynchronousEntitlementRefresh(insider, free));
        assertTrue(rules.needsEntitlementRefresh(insider));
        assertTrue(rules.needsEntitlementRefresh(locked));
        assertFalse(rules.needsEntitlementRefresh(free));

        assertTrue(_entitlementService.authenticate(null, "reader@example.com", "brochure"));
        // Once signed in, neither the view nor the locked article needs its entitlements asked
        // again.
        assertFalse(rules.needsSynchronousEntitlementRefresh(insider, locked));
        assertFalse(rules.needsEntitlementRefresh(insider));
        assertFalse(rules.needsEntitlementRefresh(locked));
        _entitlementService.logout();
    }

    /** The entity at the href, as the app loads it from the delivery server. */
    private static Entity load(String href, EntityType type) throws Exception {
        Entity entity = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class)
                .getOrCreateEntity(EntityFactory.createReference(href, type));
        entity.refresh().waitForCompletion();
        return entity;
    }
}
