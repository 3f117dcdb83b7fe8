/*
 * Builds an AuthenticationHandler for a fragment and then injects its fields through the
 * application ObjectGraph, because the handler's own constructor leaves those fields unset.
 */
package com.cyviren.travelbrochures.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory
{
    @Inject ObjectGraph _applicationGraph;

    @Inject
    public AuthenticationHandlerFactory(){}

    public AuthenticationHandler createAuthenticationHandler(
        NativeAuthenticationFragment authFragment)
    {
        AuthenticationHandler handler = new AuthenticationHandler(authFragment);
        _applicationGraph.inject(handler);
        return handler;
    }
}
