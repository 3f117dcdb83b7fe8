// Stand-in for the maker's native PDF library (com.adobe.mupdf): opens a PDF file and gives its page
// count, page sizes, links and page pixels. Plain: it hands on to Apache PDFBox for all of it.
package com.adobe.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.OpenMode;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument implements Closeable
{
    private final PDDocument _document;
    private final PDFRenderer _renderer;

    private PdfDocument(PDDocument document)
    {
        _document = document;
        _renderer = new PDFRenderer(document);
    }

    public static PdfDocument open(String path) throws IOException
    {
        return new PdfDocument(Loader.loadPDF(new File(path)));
    }

    public synchronized int getPageCount()
    {
        return _document.getNumberOfPages();
    }

    /**
     * The page's visible size in points (its crop box, turned by the page rotation).
     */
    public synchronized PointF getPageSize(int page)
    {
        PDPage pdPage = _document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        int rotation = pdPage.getRotation();
        if (rotation == 90 || rotation == 270)
        {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * The page's links, with rects in points and the origin at the top-left of the crop box.
     */
    public synchronized LinkInfo[] getPageLinks(int page) throws IOException
    {
        PDPage pdPage = _document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        List<LinkInfo> links = new ArrayList<LinkInfo>();

        for (PDAnnotation annotation : pdPage.getAnnotations())
        {
            if (!(annotation instanceof PDAnnotationLink))
            {
                continue;
            }
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            PDRectangle r = link.getRectangle();
            if (r == null)
            {
                continue;
            }
            float left = r.getLowerLeftX() - box.getLowerLeftX();
            float right = r.getUpperRightX() - box.getLowerLeftX();
            float top = box.getUpperRightY() - r.getUpperRightY();
            float bottom = box.getUpperRightY() - r.getLowerLeftY();

            PDAction action = link.getAction();
            if (action instanceof PDActionURI)
            {
                links.add(new LinkInfoExternal(left, top, right, bottom, ((PDActionURI) action).getURI()));
            }
            else if (action instanceof PDActionRemoteGoTo)
            {
                PDActionRemoteGoTo remote = (PDActionRemoteGoTo) action;
                PDFileSpecification file = remote.getFile();
                links.add(new LinkInfoRemote(left, top, right, bottom,
                        file != null ? file.getFile() : null,
                        remotePageNumber(remote.getD()),
                        remote.getOpenInNewWindow() == OpenMode.NEW_WINDOW));
            }
            else
            {
                PDDestination destination = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                int pageNumber = pageNumber(destination);
                if (pageNumber >= 0)
                {
                    links.add(new LinkInfoInternal(left, top, right, bottom, pageNumber));
                }
            }
        }
        return links.toArray(new LinkInfo[links.size()]);
    }

    private int pageNumber(PDDestination destination) throws IOException
    {
        if (destination instanceof PDNamedDestination)
        {
            destination = _document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination)
        {
            PDPageDestination pageDestination = (PDPageDestination) destination;
            return pageDestination.getPage() != null ? pageDestination.retrievePageNumber() : pageDestination.getPageNumber();
        }
        return -1;
    }

    private static int remotePageNumber(COSBase d)
    {
        if (d instanceof COSArray && ((COSArray) d).size() > 0 && ((COSArray) d).get(0) instanceof COSInteger)
        {
            return ((COSInteger) ((COSArray) d).get(0)).intValue();
        }
        return 0;
    }

    /**
     * Renders the page at the given scale (pixels per point) into the bitmap. The bitmap receives the
     * part of the scaled page starting at (offsetX, offsetY) pixels; the rest of the page is cut off.
     */
    public synchronized void drawPage(Bitmap bitmap, int page, float scale, int offsetX, int offsetY) throws IOException
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try
        {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(-offsetX, -offsetY);
            _renderer.renderPageToGraphics(page, graphics, scale, scale);
        }
        finally
        {
            graphics.dispose();
        }
        int[] pixels = new int[width * height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public synchronized void close() throws IOException
    {
        _document.close();
    }
}
