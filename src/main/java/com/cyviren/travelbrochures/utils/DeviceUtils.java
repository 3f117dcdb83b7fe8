package com.cyviren.travelbrochures.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.enums.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Facts about the device and the app build, and the orientation the viewer runs in. */
@Singleton
public class DeviceUtils {
    @Inject Context _context;
    @Inject PreferencesService _preferencesService;

    @Inject
    public DeviceUtils() {
    }

    public Orientation getCurrentOrientation() {
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public float getDeviceDensity() {
        return _context.getResources().getDisplayMetrics().density;
    }

    /** The size the activity's window can use, in pixels, without system bars. */
    public Dimension getUsableScreenDimensions(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return new Dimension(size.x, size.y);
    }

    /**
     * Requests the orientation the viewer must run in: in preflight the orientation the project was
     * opened in, otherwise whatever the user holds the device in. Returns true if the activity is
     * not yet in the requested orientation (it will be recreated).
     */
    public boolean setOrientation(Activity activity) {
        String preflightOrientation = MainApplication.isPreflight()
                ? _preferencesService.getString("PreflightOrientation") : null;
        if (Strings.isNullOrEmpty(preflightOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            return false;
        }
        Orientation required = Orientation.LANDSCAPE.toString().equals(preflightOrientation)
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        activity.setRequestedOrientation(required == Orientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        return required != getCurrentOrientation();
    }

    public int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    /** The height of a soft navigation bar below the activity, 0 if there is none. */
    public int getSoftNavigationBarHeightInActivity(Activity activity) {
        Point usable = new Point();
        Point real = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(usable);
        display.getRealSize(real);
        return Math.max(0, real.y - usable.y);
    }

    /** The width of a soft navigation bar beside the activity (phones in landscape), 0 if none. */
    public int getSoftNavigationBarWidthInActivity(Activity activity) {
        Point usable = new Point();
        Point real = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(usable);
        display.getRealSize(real);
        return Math.max(0, real.x - usable.x);
    }

    /** The version shown to users (versionName). */
    public String getMarketingVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /** The build number (versionCode). */
    public String getClientVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : String.valueOf(info.versionCode);
    }

    private PackageInfo getPackageInfo() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e, "No package info for %s", _context.getPackageName());
            return null;
        }
    }

    private int getSystemDimension(String name) {
        Resources resources = _context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
