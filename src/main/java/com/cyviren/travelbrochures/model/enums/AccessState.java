/*
 * Maps the three access levels to and from lowercase strings; parse ignores case and returns null
 * for null or unknown input, and toString gives the lowercase form.
 */
package com.cyviren.travelbrochures.model.enums;

public enum AccessState {
	FREE,
	METERED,
	PROTECTED;
	
	public static AccessState parse(String state) {
		if (state != null) {
			final String lcState = state.toLowerCase();
			
			if (lcState.equals("free")) {
				return FREE;
			}
			if (lcState.equals("metered")) {
				return METERED;
			}
			if (lcState.equals("protected")) {
				return PROTECTED;
			}
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return this == FREE ? "free" :
			this == METERED ? "metered" :
				this == PROTECTED ? "protected" :
					null;
	}
}
