/*
 * Logs out through an authentication provider that the adapter injects after building the instance
 * with the no-argument constructor.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void> {
	@Inject
	AuthenticationProvider _authenticationProvider;

	protected SignOutOperation() {
		super(true);
	}

	@Override
	protected void doWork() throws Throwable {
		_authenticationProvider.logout();
	}

}
