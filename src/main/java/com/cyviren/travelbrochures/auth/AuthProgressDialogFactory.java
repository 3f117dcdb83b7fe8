/*
 * Singleton factory that returns a new AuthProgressDialog on each call and holds no state of its
 * own.
 */
package com.cyviren.travelbrochures.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {
    }

    public AuthProgressDialog createAuthProgressDialog() {
        return new AuthProgressDialog();
    }
}
