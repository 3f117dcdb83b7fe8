/*
 * Names the two screen orientations; toString returns the capitalized label, e.g. "Portrait".
 */
package com.cyviren.travelbrochures.model.enums;

public enum Orientation {
	PORTRAIT("Portrait"),
	LANDSCAPE("Landscape");
	
	String _orientation;
	
	Orientation(String orientation) {
		_orientation = orientation;
	}
	
	@Override
	public String toString() {
		return _orientation;
	}
}
