package com.cyviren.travelbrochures;

/**
 * Base of the app's own checked exceptions. Each carries a ViewerExceptionCode; subclasses turn
 * the code into a message for the user.
 */
public class ViewerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;

    /**
     * True when the failure is expected to go away on its own (e.g. a dropped connection), so a
     * retry may succeed.
     */
    public boolean temporary = false;

    public ViewerException(ViewerExceptionCode errorCode, String detailMessage) {
        this(errorCode, detailMessage, null);
    }

    public ViewerException(ViewerExceptionCode errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        _errorCode = errorCode;
    }

    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    /**
     * Subclasses return a localized text for their codes; the base class has only the detail
     * message.
     */
    public String getUserFacingErrorMessage() {
        return getMessage();
    }
}
