package com.cyviren.travelbrochures.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.adobe.mupdf.LinkInfo;

import java.io.IOException;

/**
 * Access to PDF files by path: page count, page size in points, links and page pixels.
 */
public interface PdfLibrary
{
    int getPageCount(String path) throws IOException;

    PointF getPageSize(String path, int page) throws IOException;

    LinkInfo[] getPageLinks(String path, int page) throws IOException;

    /**
     * Renders the page at scale (pixels per point) into the bitmap, starting at (offsetX, offsetY)
     * pixels of the scaled page.
     */
    void renderPage(String path, int page, Bitmap bitmap, float scale, int offsetX, int offsetY) throws IOException;

    void closeDocument(String path);

    void logResourceInformation();
}
