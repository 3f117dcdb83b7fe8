/*
 * Pool of mutable bitmaps, matched by exact width, height and config. put appends at the end of
 * the list and recycles from the front until the total byte count is at most 16 MiB; get scans
 * from the oldest, takes the first exact match and erases it. The list and the byte counter are
 * only touched under the list's monitor.
 */
package com.cyviren.travelbrochures.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps released bitmaps for reuse by renderers that need a bitmap of the same size and config.
 * Holds at most MAX_POOL_BYTES; the oldest bitmaps are recycled beyond that.
 */
@Singleton
public class BitmapPool
{
    private static final long MAX_POOL_BYTES = 16L * 1024 * 1024;

    private final LinkedList<Bitmap> _bitmaps = new LinkedList<Bitmap>();
    /**
     * Sum of getByteCount() over the pooled bitmaps, changed together with the list on each add
     * and removal.
     */
    private long _bytes = 0;

    @Inject
    public BitmapPool()
    {
    }

    /**
     * Returns a pooled mutable bitmap of exactly this size and config, erased, or a new one.
     */
    public Bitmap get(int width, int height, Bitmap.Config config)
    {
        synchronized (_bitmaps)
        {
            Iterator<Bitmap> it = _bitmaps.iterator();
            while (it.hasNext())
            {
                Bitmap bitmap = it.next();
                // Only exact matches are reused; a larger pooled bitmap never serves a smaller
                // request.
                if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config)
                {
                    it.remove();
                    _bytes -= bitmap.getByteCount();
                    // Erased to transparent so a reused bitmap starts blank, like a new one.
                    bitmap.eraseColor(Color.TRANSPARENT);
                    return bitmap;
                }
            }
        }
        // Allocation happens outside the lock so other threads are not held up.
        return Bitmap.createBitmap(width, height, config);
    }

    public void put(Bitmap bitmap)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            return;
        }
        // An immutable bitmap cannot be erased and drawn into, so it is recycled instead of
        // pooled.
        if (!bitmap.isMutable())
        {
            bitmap.recycle();
            return;
        }
        synchronized (_bitmaps)
        {
            _bitmaps.addLast(bitmap);
            _bytes += bitmap.getByteCount();
            // A single bitmap larger than the limit is added and then recycled at once, e.g. 4096
            // x 4096 ARGB_8888 is 64 MiB, so the loop empties the whole pool including it.
            while (_bytes > MAX_POOL_BYTES && !_bitmaps.isEmpty())
            {
                Bitmap eldest = _bitmaps.removeFirst();
                _bytes -= eldest.getByteCount();
                eldest.recycle();
            }
        }
    }

    public void clear()
    {
        synchronized (_bitmaps)
        {
            DpsLog.d(DpsLogCategory.BITMAP, "Clearing bitmap pool: %d bitmaps, %d bytes", _bitmaps.size(), _bytes);
            for (Bitmap bitmap : _bitmaps)
            {
                bitmap.recycle();
            }
            _bitmaps.clear();
            _bytes = 0;
        }
    }
}
