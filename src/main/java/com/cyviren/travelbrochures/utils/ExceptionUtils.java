package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sorts download failures into the kinds the UI reports differently.
 */
@Singleton
public class ExceptionUtils {

    public enum DownloadFailureType {
        NETWORK,
        FULL_DISK,
        OTHER
    }

    @Inject
    public ExceptionUtils() {
    }

    /**
     * Looks through the throwable and its causes: a missing or failing connection is NETWORK, a
     * write that ran out of space is FULL_DISK, anything else (including null) is OTHER.
     */
    public DownloadFailureType getDownloadFailureType(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof ViewerException
                    && ((ViewerException) t).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                return DownloadFailureType.NETWORK;
            }
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof NoRouteToHostException || t instanceof SocketException
                    || t instanceof InterruptedIOException) {
                return DownloadFailureType.NETWORK;
            }
            if (t instanceof IOException && isOutOfSpace(t.getMessage())) {
                return DownloadFailureType.FULL_DISK;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return DownloadFailureType.OTHER;
    }

    private static boolean isOutOfSpace(String message) {
        return message != null && (message.contains("ENOSPC") || message.contains("No space left on device"));
    }
}
