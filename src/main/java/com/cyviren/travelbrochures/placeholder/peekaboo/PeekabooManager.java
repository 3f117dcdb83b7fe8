package com.cyviren.travelbrochures.placeholder.peekaboo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected into the collection view controller, which calls nothing on it, so it has no members.
 */
@Singleton
public class PeekabooManager {

    @Inject
    public PeekabooManager() {
    }
}
