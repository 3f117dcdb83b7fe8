/*
 * Implements PdfLibrary by opening MuPDF documents by path on demand and keeping up to four of
 * them open in a map kept in access order. Every page query and render goes through getDocument,
 * which reuses a cached document or opens the path. When a fifth document is added, getDocument
 * evicts and closes the least recently used one. closeDocument drops one path early.
 * logResourceInformation reports the open paths with the device's memory class, so it needs the
 * static context to have been injected first.
 */
package com.cyviren.travelbrochures.pdf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.PdfDocument;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * PdfLibrary over the MuPDF library. Keeps the most recently used documents open.
 */
public class MuPdfLibrary implements PdfLibrary
{
    private static final int MAX_OPEN_DOCUMENTS = 4;

    @Inject
    static Context _context;

    // Access order, so the first entry is the least recently used.
    private final LinkedHashMap<String, PdfDocument> _openDocuments = new LinkedHashMap<String, PdfDocument>(8, 0.75f, true);

    private synchronized PdfDocument getDocument(String path) throws IOException
    {
        PdfDocument document = _openDocuments.get(path);
        if (document == null)
        {
            document = PdfDocument.open(path);
            _openDocuments.put(path, document);
            // The size is checked after the put, so the map briefly holds five entries. With A, B,
            // C and D open and E requested, A is removed and closed, leaving B, C, D and E.
            if (_openDocuments.size() > MAX_OPEN_DOCUMENTS)
            {
                // Each get() moves its entry to the end of the access-ordered map, so the
                // iterator's first entry is the least recently used path.
                Iterator<Map.Entry<String, PdfDocument>> it = _openDocuments.entrySet().iterator();
                Map.Entry<String, PdfDocument> eldest = it.next();
                it.remove();
                close(eldest.getKey(), eldest.getValue());
            }
        }
        return document;
    }

    @Override
    public int getPageCount(String path) throws IOException
    {
        return getDocument(path).getPageCount();
    }

    @Override
    public PointF getPageSize(String path, int page) throws IOException
    {
        return getDocument(path).getPageSize(page);
    }

    @Override
    public LinkInfo[] getPageLinks(String path, int page) throws IOException
    {
        return getDocument(path).getPageLinks(page);
    }

    @Override
    public void renderPage(String path, int page, Bitmap bitmap, float scale, int offsetX, int offsetY) throws IOException
    {
        getDocument(path).drawPage(bitmap, page, scale, offsetX, offsetY);
    }

    @Override
    public synchronized void closeDocument(String path)
    {
        PdfDocument document = _openDocuments.remove(path);
        if (document != null)
        {
            close(path, document);
        }
    }

    /**
     * Close failures are only logged, so neither eviction nor closeDocument throws; the document
     * is already out of the map in both cases.
     */
    private static void close(String path, PdfDocument document)
    {
        try
        {
            document.close();
        }
        catch (IOException e)
        {
            DpsLog.w(DpsLogCategory.PDF, "Failed to close %s: %s", path, e);
        }
    }

    @Override
    public synchronized void logResourceInformation()
    {
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        DpsLog.d(DpsLogCategory.PDF, "Open PDF documents: %d %s, memory class %d MB", _openDocuments.size(),
                _openDocuments.keySet(), activityManager.getMemoryClass());
    }
}
