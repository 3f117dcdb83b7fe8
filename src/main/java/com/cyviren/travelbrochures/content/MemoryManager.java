/*
 * Reports the app's heap limit, low-RAM status and current heap use. It also reacts to the
 * system's memory callbacks by releasing the BitmapFactory's resources. onTrimMemory and
 * onLowMemory must be forwarded to it from the component that receives them.
 */
package com.cyviren.travelbrochures.content;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.image.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches the app's memory: frees pooled bitmaps when the system asks the app to trim.
 */
@Singleton
public class MemoryManager
{
    private final Context _context;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public MemoryManager(Context context, BitmapFactory bitmapFactory)
    {
        _context = context;
        _bitmapFactory = bitmapFactory;
    }

    /**
     * The heap limit of the app in megabytes.
     */
    public int getMemoryClass()
    {
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        // Falls back to 16 MB when the system service is unavailable.
        return activityManager != null ? activityManager.getMemoryClass() : 16;
    }

    public boolean isLowMemoryDevice()
    {
        ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }

    /**
     * Bytes of heap in use now.
     */
    public long getUsedMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        // The heap the VM has reserved minus what is free in it, so this is the memory actually
        // allocated, not the heap limit.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public void onTrimMemory(int level)
    {
        DpsLog.d(DpsLogCategory.BITMAP, "onTrimMemory %d, used %d bytes", level, getUsedMemory());
        // Levels below TRIM_MEMORY_RUNNING_LOW, such as TRIM_MEMORY_RUNNING_MODERATE, are only
        // logged. That level and all higher ones, including the background and UI-hidden levels,
        // release the bitmaps.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        {
            _bitmapFactory.releaseResources();
        }
    }

    public void onLowMemory()
    {
        DpsLog.w(DpsLogCategory.BITMAP, "onLowMemory, used %d bytes", getUsedMemory());
        _bitmapFactory.releaseResources();
    }
}
