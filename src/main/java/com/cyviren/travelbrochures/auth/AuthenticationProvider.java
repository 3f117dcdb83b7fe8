package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;

public interface AuthenticationProvider
{
    public boolean isAuthenticated();

    /**
     * @return true if the authentication should be done using a web view.
     */
    public boolean isAuthenticationUsingWebView();

    /**
     * This method is used to determine if this publication has authentication setup.
     */
    public boolean isAuthenticationEnabled();

    /**
     * Dispatches single property changes; AuthenticationModel acts on "isAuthenticated" and
     * "isAuthenticationEnabled" and unboxes their new values as Boolean.
     */
    Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();

    public boolean authenticate(final String extra, final String login, final String password)
        throws Exception;

    public void logout();
}
