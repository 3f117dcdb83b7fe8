/*
 * Thin ViewerException subclass for operation failures that passes an error code and message
 * through, with no cause and no extra fields.
 */
package com.cyviren.travelbrochures.operation.exceptions;

import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;

public class OperationException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public OperationException(final ViewerExceptionCode errorCode, final String msg) {

		super(errorCode, msg);
	}
}
