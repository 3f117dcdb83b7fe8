/*
 * Lists the marketplace choices, GOOGLE or NONE, with no further behavior.
 */
package com.cyviren.travelbrochures.model.enums;

public enum Marketplace {
	GOOGLE,
	NONE
}
