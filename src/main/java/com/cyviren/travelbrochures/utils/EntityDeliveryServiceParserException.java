package com.cyviren.travelbrochures.utils;

/**
 * An entity document from the delivery service could not be read or is not in the expected
 * format.
 */
public class EntityDeliveryServiceParserException extends Exception {
	public EntityDeliveryServiceParserException(String message) {
		super(message);
	}

	public EntityDeliveryServiceParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
