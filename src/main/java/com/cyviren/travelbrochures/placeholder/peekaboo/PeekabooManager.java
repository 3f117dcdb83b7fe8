package com.cyviren.travelbrochures.placeholder.peekaboo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Placeholder the collection view controller is injected with; it has no behaviour yet.
 */
@Singleton
public class PeekabooManager {

    @Inject
    public PeekabooManager() {
    }
}
