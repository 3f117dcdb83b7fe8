package com.cyviren.travelbrochures.image;

import android.graphics.Bitmap;

/**
 * A bitmap shared by several holders. It starts with one reference; each holder that keeps it calls
 * retain() and, when done, release(). The last release gives the bitmap back to the pool.
 */
public class RefCountedBitmap
{
    private final Bitmap _bitmap;
    private final BitmapPool _pool;
    private int _refCount = 1;

    public RefCountedBitmap(Bitmap bitmap, BitmapPool pool)
    {
        if (bitmap == null)
        {
            throw new IllegalArgumentException("Bitmap is null");
        }
        _bitmap = bitmap;
        _pool = pool;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    public int getWidth()
    {
        return _bitmap.getWidth();
    }

    public int getHeight()
    {
        return _bitmap.getHeight();
    }

    public synchronized RefCountedBitmap retain()
    {
        if (_refCount <= 0)
        {
            throw new IllegalStateException("Bitmap already released");
        }
        _refCount++;
        return this;
    }

    public void release()
    {
        boolean free;
        synchronized (this)
        {
            if (_refCount <= 0)
            {
                throw new IllegalStateException("Bitmap already released");
            }
            free = --_refCount == 0;
        }
        if (free)
        {
            if (_pool != null)
            {
                _pool.put(_bitmap);
            }
            else
            {
                _bitmap.recycle();
            }
        }
    }

    public synchronized boolean isReleased()
    {
        return _refCount <= 0;
    }
}
