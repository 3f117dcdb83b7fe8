/*
 * ViewerException for model object errors; it maps an error code to user-facing text.
 */
package com.cyviren.travelbrochures.operation.exceptions;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;

public class ModelObjectException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public ModelObjectException(ViewerExceptionCode code, String detailMessage, Throwable throwable) {
		super(code, detailMessage, throwable);
	}

	@Override
	public String getUserFacingErrorMessage() {
		final String message;
		// Only SEARCH_COLLECTION_NO_RESULTS uses a localized resource string. Every other code
		// returns fixed English text that is not loaded from resources.
		switch (getErrorCode()) {
		case SEARCH_COLLECTION_NO_RESULTS:
			message = MainApplication.getResourceString(R.string.no_results_found);
			break;
		default:
			message = "Unknown Model Object Exception";
			break;
		}

		return message;
	}

}
