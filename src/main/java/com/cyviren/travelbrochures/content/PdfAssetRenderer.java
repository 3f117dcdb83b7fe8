/*
 * Turns one PDF page asset into a pooled, ref-counted bitmap on a scheduler thread. render() first
 * fixes the ratio of article units to PDF points from the declared size and the page size, and
 * fills the asset's links once under a lock on the asset. It then caps the scale so the bitmap
 * stays within the size limits and draws the region into a bitmap from the BitmapFactory. The
 * returned RefCountedPdfBitmap records the page, the scale used and the pixel region, so callers
 * can place it.
 */
package com.cyviren.travelbrochures.content;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.image.RefCountedBitmap;
import com.cyviren.travelbrochures.image.RefCountedPdfBitmap;
import com.cyviren.travelbrochures.pdf.PdfLibrary;
import com.cyviren.travelbrochures.pdf.PdfManager;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.concurrent.PrioritizedTaskScheduler;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a PDF page asset, or a sub-page region of it, at the render scale (bitmap pixels per article
 * unit). The page is stretched to the asset's declared size. On the first render the page's links are
 * read into the asset, in article units.
 */
public class PdfAssetRenderer extends AbstractRenderer
{
    // Keeps one bitmap below 4096 pixels a side and 16 megapixels.
    private static final int MAX_BITMAP_SIDE = 4096;
    /**
     * Equals 16,777,216 pixels. At 4 bytes per pixel that is about 64 MB for one bitmap.
     */
    private static final int MAX_BITMAP_PIXELS = 16 * 1024 * 1024;

    private final PdfAsset _asset;
    private final PdfManager _pdfManager;
    private final boolean _scalable;
    private final Rect _subPageRegion;
    private final ThreadUtils _threadUtils;
    private final BitmapFactory _bitmapFactory;
    private final FileUtils _fileUtils;

    public PdfAssetRenderer(PdfAsset asset,
                            PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
                            PdfManager pdfManager,
                            boolean scalable,
                            Rect subPageRegion,
                            ThreadUtils threadUtils,
                            BitmapFactory bitmapFactory,
                            FileUtils fileUtils)
    {
        super(scheduler);
        _asset = asset;
        _pdfManager = pdfManager;
        _scalable = scalable;
        // Copied so that later changes to the caller's Rect do not move the rendered region.
        _subPageRegion = subPageRegion != null ? new Rect(subPageRegion) : null;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
    }

    private String getPath()
    {
        return _asset.uri.getPath();
    }

    @Override
    public boolean isScalable()
    {
        return _scalable;
    }

    /**
     * The rendered region in article units; the whole page when no region was given.
     */
    public Rect getSubPageRegion()
    {
        if (_subPageRegion != null)
        {
            // A copy is returned, so callers cannot change the stored region.
            return new Rect(_subPageRegion);
        }
        Dimension size = getDeclaredOrPageSize();
        return new Rect(0, 0, size.width, size.height);
    }

    /**
     * Uses the declared size when there is one, otherwise the page size in points, rounded. A read
     * failure becomes an unchecked IllegalStateException, which render() does not catch.
     */
    private Dimension getDeclaredOrPageSize()
    {
        Dimension declared = getContentDeclaredSize();
        if (declared != null)
        {
            return declared;
        }
        try
        {
            PointF pageSize = _pdfManager.getPdfLibrary().getPageSize(getPath(), _asset.pageIndex);
            return new Dimension(Math.round(pageSize.x), Math.round(pageSize.y));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read PDF page size of " + getPath(), e);
        }
    }

    @Override
    public RefCountedBitmap render()
    {
        if (_threadUtils.isMainThread())
        {
            // Only a warning: the render still runs on the calling thread.
            DpsLog.w(DpsLogCategory.PDF, "Rendering %s on the main thread", this);
        }
        String path = getPath();
        if (!new File(path).exists())
        {
            // A missing file yields null instead of an exception, the same result as a failed
            // render.
            DpsLog.e(DpsLogCategory.PDF, "PDF file missing: %s", path);
            return null;
        }

        PdfLibrary library = _pdfManager.getPdfLibrary();
        try
        {
            PointF pageSize = library.getPageSize(path, _asset.pageIndex);
            Dimension declared = getDeclaredOrPageSize();
            // Article units per point, separately for each axis: the page fills the declared size.
            float unitsPerPointX = declared.width / pageSize.x;
            float unitsPerPointY = declared.height / pageSize.y;

            readHyperLinks(library, path, unitsPerPointX, unitsPerPointY);

            Rect region = getSubPageRegion();
            float scale = getRenderScale();
            // For example, a 2000x3000 region at scale 2: the side limit gives min(2.048, 1.365) =
            // 1.365 and the pixel limit gives sqrt(16777216 / 6000000) = 1.672. The scale is
            // therefore cut to 1.365, and the bitmap is 2731x4096. Math.max(1, ...) keeps an empty
            // region from dividing by zero.
            float maxScale = Math.min(MAX_BITMAP_SIDE / (float) Math.max(1, region.width()), MAX_BITMAP_SIDE / (float) Math.max(1, region.height()));
            maxScale = Math.min(maxScale, (float) Math.sqrt(MAX_BITMAP_PIXELS / (double) Math.max(1, region.width() * region.height())));
            if (scale > maxScale)
            {
                scale = maxScale;
            }

            // At least one pixel per side, so a tiny region or scale still yields a valid bitmap.
            int width = Math.max(1, Math.round(region.width() * scale));
            int height = Math.max(1, Math.round(region.height() * scale));
            Bitmap bitmap = _bitmapFactory.createBitmap(width, height);
            // Rendering takes one scale for both axes; a page whose shape differs from the declared
            // size is scaled on the width.
            library.renderPage(path, _asset.pageIndex, bitmap, scale * unitsPerPointX,
                    Math.round(region.left * scale), Math.round(region.top * scale));

            // The bitmap's place in page pixels at this scale. Its size is the rounded bitmap
            // size, so it matches the bitmap exactly even when the corners round differently.
            Rect pixelRegion = new Rect(Math.round(region.left * scale), Math.round(region.top * scale),
                    Math.round(region.left * scale) + width, Math.round(region.top * scale) + height);
            return new RefCountedPdfBitmap(bitmap, _bitmapFactory.getBitmapPool(), _asset.pageIndex, scale, pixelRegion);
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.PDF, "Failed to render %s: %s", this, e);
            return null;
        }
    }

    /**
     * Fills the asset's links once, converted from points to article units.
     */
    private void readHyperLinks(PdfLibrary library, String path, float unitsPerPointX, float unitsPerPointY) throws IOException
    {
        // Locking on the asset lets renderers of the same asset on different threads read the
        // links once. A non-null array, even an empty one, marks the work done.
        synchronized (_asset)
        {
            if (_asset.hyperLinks != null)
            {
                return;
            }
            LinkInfo[] links = library.getPageLinks(path, _asset.pageIndex);
            List<LinkInfo> converted = new ArrayList<LinkInfo>();
            for (LinkInfo link : links)
            {
                // Each axis uses its own ratio, so links land where the stretched page shows them.
                float l = link.rect.left * unitsPerPointX;
                float t = link.rect.top * unitsPerPointY;
                float r = link.rect.right * unitsPerPointX;
                float b = link.rect.bottom * unitsPerPointY;
                if (link instanceof LinkInfoExternal)
                {
                    converted.add(new LinkInfoExternal(l, t, r, b, ((LinkInfoExternal) link).url));
                }
                else if (link instanceof LinkInfoInternal)
                {
                    converted.add(new LinkInfoInternal(l, t, r, b, ((LinkInfoInternal) link).pageNumber));
                }
                else if (link instanceof LinkInfoRemote)
                {
                    LinkInfoRemote remote = (LinkInfoRemote) link;
                    converted.add(new LinkInfoRemote(l, t, r, b, remote.fileSpec, remote.pageNumber, remote.newWindow));
                }
                // Links of other kinds cannot be followed; they are left out.
            }
            // Stored even when empty, so a page without links is not read again on the next
            // render.
            _asset.hyperLinks = converted.toArray(new LinkInfo[converted.size()]);
        }
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() +
               ", uri:" + _asset.uri +
               ", region:" + _subPageRegion;
    }
}
