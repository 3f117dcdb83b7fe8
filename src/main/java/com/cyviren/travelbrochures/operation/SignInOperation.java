/*
 * Signs in by handing the stored username and password to the injected authentication provider.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void> {
	@Inject
	AuthenticationProvider _authenticationProvider;

	private final String _username;
	private final String _password;

	protected SignInOperation(String username, String password) {
		super(true);
		_username = username;
		_password = password;
		// This assignment comes after super(true), so the inherited cancelable flag ends up true
		// whatever the base constructor set.
		_isCancelable = true;
	}

	@Override
	protected void doWork() throws Throwable {
		_authenticationProvider.authenticate(null, _username, _password);
	}

}
