package com.cyviren.travelbrochures.image;

import android.graphics.Bitmap;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.utils.BitmapUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes RefCountedBitmaps: decoded from files, or blank for renderers. Blank bitmaps come from the
 * pool, and every released bitmap goes back to it.
 */
@Singleton
public class BitmapFactory
{
    // Larger images are decoded at a power-of-two fraction of their size.
    private static final int MAX_DECODED_SIDE = 4096;

    private final BitmapPool _bitmapPool;
    private final BitmapUtils _bitmapUtils;

    @Inject
    public BitmapFactory(BitmapPool bitmapPool, BitmapUtils bitmapUtils)
    {
        _bitmapPool = bitmapPool;
        _bitmapUtils = bitmapUtils;
    }

    /**
     * Decodes the image file. Returns null when the file cannot be decoded.
     */
    public RefCountedBitmap decodeFile(String path)
    {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inMutable = true;
        Dimension size = _bitmapUtils.decodeSize(path);
        if (size != null)
        {
            options.inSampleSize = _bitmapUtils.calculateInSampleSize(size.width, size.height, MAX_DECODED_SIDE);
        }
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            DpsLog.w(DpsLogCategory.BITMAP, "Failed to decode %s", path);
            return null;
        }
        return new RefCountedBitmap(bitmap, _bitmapPool);
    }

    /**
     * A blank (transparent) mutable bitmap of this size.
     */
    public Bitmap createBitmap(int width, int height)
    {
        return _bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
    }

    public BitmapPool getBitmapPool()
    {
        return _bitmapPool;
    }

    /**
     * Frees the pooled bitmaps.
     */
    public void releaseResources()
    {
        _bitmapPool.clear();
    }
}
