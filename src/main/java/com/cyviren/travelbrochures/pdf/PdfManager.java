package com.cyviren.travelbrochures.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the one PdfLibrary of the app.
 */
@Singleton
public class PdfManager
{
    private final PdfLibrary _pdfLibrary = new MuPdfLibrary();

    @Inject
    public PdfManager()
    {
    }

    public PdfLibrary getPdfLibrary()
    {
        return _pdfLibrary;
    }
}
