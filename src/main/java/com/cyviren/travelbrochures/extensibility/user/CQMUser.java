package com.cyviren.travelbrochures.extensibility.user;

import javax.inject.Inject;

/**
 * The user information offered to extensibility (Cordova plugins) of HTML content. Nothing reads
 * it yet; it is listed in the application graph.
 */
public class CQMUser {

    @Inject
    public CQMUser() {
    }
}
