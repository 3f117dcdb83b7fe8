/*
 * Singleton that opens a file for reading as a buffered stream, returning a new stream on each
 * call.
 */
package com.cyviren.travelbrochures.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {

    }

    /**
     * FileNotFoundException is thrown before any wrapping if the file cannot be opened; the caller
     * owns the returned stream and must close it.
     */
    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }
}
