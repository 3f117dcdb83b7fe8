package com.cyviren.travelbrochures.proofing;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers of content proofing. Nothing calls them yet; the class is listed in the application
 * graph.
 */
@Singleton
public class ProofingUtils {

    @Inject
    public ProofingUtils() {
    }
}
