/*
 * Exception for a failed distribution request. It records the request URL and response code,
 * appends both to the detail message, and turns a few error codes into localized user-facing text.
 */
package com.cyviren.travelbrochures.operation.exceptions;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {

	private static final long serialVersionUID = 1L;

	private final URL _url;
	private final int _responseCode;

	public DistributionException(final ViewerExceptionCode code, final String detailMessage, final Throwable throwable,
			final URL url, final int responseCode) {
		// Appended straight after detailMessage with no separator, and a null URL prints as
		// "Unknown". For example, "Fetch failed. " with a null URL and code 404 gives "Fetch
		// failed. URL: Unknown, ResponseCode: 404".
		super(code, detailMessage + "URL: " + (url != null ? url : "Unknown") + ", ResponseCode: " + responseCode,
				throwable);
		_url = url;
		// Stored exactly as passed; no range is checked.
		_responseCode = responseCode;
	}

	public URL getUrl() {
		return _url;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	@Override
	public String getUserFacingErrorMessage() {
		final String message;
		// Four codes map to specific strings; every other code falls back to the issue-list
		// update error.
		switch (getErrorCode()) {
		case NETWORK_UNAVAILABLE:
			message = MainApplication.getResourceString(R.string.network_unavailable);
			break;
		case NOT_FOUND:
			message = MainApplication.getResourceString(R.string.content_not_found);
			break;
		case BAD_RESPONSE:
			message = MainApplication.getResourceString(R.string.download_failed);
			break;
		case INVALID_TICKET:
			message = MainApplication.getResourceString(R.string.update_error_invalid_ticket);
			break;
		default:
			message = MainApplication.getResourceString(R.string.update_error_issue_list);
			break;
		}

		return message;
	}

}
