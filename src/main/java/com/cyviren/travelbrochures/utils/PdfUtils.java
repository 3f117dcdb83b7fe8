package com.cyviren.travelbrochures.utils;

import android.graphics.PointF;

import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.pdf.PdfManager;

import java.io.IOException;

import javax.inject.Inject;

/**
 * PDF file facts for code that has no PdfManager of its own. Filled by static injection.
 */
public class PdfUtils
{
    @Inject
    static PdfManager _pdfManager;

    public static boolean isPdf(String path)
    {
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".pdf");
    }

    public static int getPageCount(String path) throws IOException
    {
        return _pdfManager.getPdfLibrary().getPageCount(path);
    }

    /**
     * The page's size in points, rounded.
     */
    public static Dimension getPageSize(String path, int page) throws IOException
    {
        PointF size = _pdfManager.getPdfLibrary().getPageSize(path, page);
        return new Dimension(Math.round(size.x), Math.round(size.y));
    }
}
