/*
 * Creates the renderer for an asset and picks the PDF or raster renderer by the asset's runtime
 * type. The single instance owns two task schedulers built on the injected background executor.
 * Every PDF renderer it creates shares one of them, and every raster renderer shares the other.
 */
package com.cyviren.travelbrochures.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.articlemodel.RasterAsset;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.pdf.PdfManager;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.PrioritizedTaskScheduler;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory
{
    @Inject
    PdfManager _pdfManager;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    FileUtils _fileUtils;

	private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;
    
    @Inject
    public RendererFactory(BackgroundExecutor executor)
    {
    	_executor = executor;
        // Both schedulers wrap the same executor with the same argument of 1; they differ only in
        // which renderers receive them.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }

    public AbstractRenderer rendererForAsset(Asset asset)
    {
        final AbstractRenderer renderer;

        if (asset instanceof PdfAsset)
        {
            // The generic path gives a non-scalable renderer for the whole page, with no sub-page
            // region. The asset's declared size is passed on, while raster renderers get none.
            renderer = new PdfAssetRenderer((PdfAsset)asset, _pdfScheduler, _pdfManager, false, null,  _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        }
        else if (asset instanceof RasterAsset)
        {
            renderer = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        }
        else
        {
            // Unsupported asset types throw. A null asset fails both instanceof checks and then
            // throws NullPointerException on getClass.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    /**
     * Obtains a renderer for a PDF asset, optionally restricted to a sub-page region.
     */
    public AbstractRenderer rendererForPdfAsset(PdfAsset asset, boolean scalable, Rect subPageRegion)
    {
        // Unlike rendererForAsset, the caller chooses whether the renderer is scalable and may
        // pass a sub-page region. PdfAssetView reads that region back through getSubPageRegion to
        // clip its links.
        final AbstractRenderer renderer = new PdfAssetRenderer(asset, _pdfScheduler, _pdfManager, scalable, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
        
        renderer.setContentDeclaredSize(asset.size);
        return renderer;
    }

    public void logResourceInformation()
    {
    	// Delegates to the PDF library held by the PDF manager; the factory itself logs nothing.
    	_pdfManager.getPdfLibrary().logResourceInformation();
    }
}
