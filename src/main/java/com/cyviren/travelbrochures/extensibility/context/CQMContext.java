package com.cyviren.travelbrochures.extensibility.context;

import javax.inject.Inject;

/**
 * The reading context offered to extensibility (Cordova plugins) of HTML content. Nothing reads
 * it yet; it is listed in the application graph.
 */
public class CQMContext {

    @Inject
    public CQMContext() {
    }
}
