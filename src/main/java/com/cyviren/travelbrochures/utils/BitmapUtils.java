package com.cyviren.travelbrochures.utils;

import android.graphics.BitmapFactory;

import com.cyviren.travelbrochures.articlemodel.Dimension;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for decoding images.
 */
@Singleton
public class BitmapUtils
{
    @Inject
    public BitmapUtils()
    {
    }

    /**
     * The image file's size in pixels, read without decoding the pixels; null if it is not an image.
     */
    public Dimension decodeSize(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * The smallest power of two that, as a sample size, brings both sides to at most maxSide.
     */
    public int calculateInSampleSize(int width, int height, int maxSide)
    {
        int sampleSize = 1;
        while (width / sampleSize > maxSide || height / sampleSize > maxSide)
        {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
