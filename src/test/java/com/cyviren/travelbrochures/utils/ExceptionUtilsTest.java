/*
 * Checks how getDownloadFailureType sorts exceptions into NETWORK, FULL_DISK and OTHER. Connection
 * errors count as NETWORK both thrown directly and wrapped as a cause, as does a ViewerException
 * with the network-unavailable code. A wrapped IOException whose message reports no space left
 * counts as FULL_DISK. Null and anything else are OTHER.
 */
package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import static org.junit.Assert.assertEquals;

public class ExceptionUtilsTest {

    private final ExceptionUtils _utils = new ExceptionUtils();

    @Test
    public void connectionProblemsAnywhereInTheCauseChainAreNetworkFailures() {
        assertEquals(ExceptionUtils.DownloadFailureType.NETWORK,
                _utils.getDownloadFailureType(new UnknownHostException("host")));
        // Wrapped one level deep, the timeout is still found through the cause.
        assertEquals(ExceptionUtils.DownloadFailureType.NETWORK,
                _utils.getDownloadFailureType(new RuntimeException(new SocketTimeoutException())));
        assertEquals(ExceptionUtils.DownloadFailureType.NETWORK,
                _utils.getDownloadFailureType(new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "offline")));
    }

    @Test
    public void writeWithoutSpaceIsAFullDisk() {
        // Only the message of the wrapped IOException marks this as a full disk.
        assertEquals(ExceptionUtils.DownloadFailureType.FULL_DISK,
                _utils.getDownloadFailureType(new Exception(new IOException("write failed: ENOSPC (No space left on device)"))));
    }

    @Test
    public void everythingElseIsOther() {
        // A null input gives OTHER instead of throwing.
        assertEquals(ExceptionUtils.DownloadFailureType.OTHER, _utils.getDownloadFailureType(null));
        // An IOException whose message does not report a full disk is OTHER.
        assertEquals(ExceptionUtils.DownloadFailureType.OTHER, _utils.getDownloadFailureType(new IOException("corrupt")));
        assertEquals(ExceptionUtils.DownloadFailureType.OTHER,
                _utils.getDownloadFailureType(new ViewerException(ViewerExceptionCode.NOT_FOUND, "404")));
    }
}
