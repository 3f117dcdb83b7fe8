package com.cyviren.travelbrochures.proofing;

import javax.inject.Inject;

/**
 * Content proofing. It is in the application graph's static injections, which need at least one
 * static injected field; nothing calls it yet.
 */
public class ProofingService {

    @Inject static ProofingUtils _proofingUtils;
}
