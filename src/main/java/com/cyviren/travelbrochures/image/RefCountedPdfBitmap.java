package com.cyviren.travelbrochures.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A rendered PDF page region. The bitmap is mutable, so links can be outlined into it.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    private final int _page;
    private final float _scale;
    private final Rect _region;

    /**
     * @param scale  pixels per unit of the asset's declared size
     * @param region the rendered part of the page, in pixels at that scale
     */
    public RefCountedPdfBitmap(Bitmap bitmap, BitmapPool pool, int page, float scale, Rect region)
    {
        super(bitmap, pool);
        if (!bitmap.isMutable())
        {
            throw new IllegalArgumentException("PDF bitmaps must be mutable");
        }
        _page = page;
        _scale = scale;
        _region = region;
    }

    public int getPage()
    {
        return _page;
    }

    public float getScale()
    {
        return _scale;
    }

    public Rect getRegion()
    {
        return _region;
    }
}
