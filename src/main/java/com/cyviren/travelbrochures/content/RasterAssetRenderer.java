/*
 * Renders a raster image asset by decoding the file at the asset URI's path through the given
 * bitmap factory, and hands the scheduler to the base renderer.
 */
package com.cyviren.travelbrochures.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cyviren.travelbrochures.articlemodel.RasterAsset;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.image.RefCountedBitmap;
import com.cyviren.travelbrochures.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer
{
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;
    
    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler, BitmapFactory bitmapFactory)
    {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render()
    {
        // Only the URI's path component is decoded, so the asset URI has to name a file on the
        // device.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }
    
    @Override
    public String toString()
    {
        // Identifies the renderer by class name and asset URI.
        return getClass().getSimpleName() +
               ", uri:" + _asset.uri;
    }
}
