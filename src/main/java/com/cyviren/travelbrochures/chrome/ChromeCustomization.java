package com.cyviren.travelbrochures.chrome;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The publisher theme of the viewer chrome. The app bundles no theme (nothing in its settings or
 * content describes one), so no view type has a style descriptor: callers keep their stock look,
 * registered views are left as they are, no drawable is recoloured and the drawer is shown.
 */
@Singleton
public class ChromeCustomization {
    @Inject
    public ChromeCustomization() {
    }

    public void initStyles() {
        DpsLog.d(DpsLogCategory.SETTINGS, "No publisher theme bundled: the chrome keeps its stock look");
    }

    public boolean shouldHideDrawer() {
        return false;
    }

    /** The style of a view type, or null when the theme does not style it. */
    public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType type) {
        return null;
    }

    /** Styles the views with the type's style; without a theme they keep their look. */
    public void registerViews(ChromeViewType type, ChromeView... views) {
    }

    /** Styles a plain view with the type's style; without a theme it keeps its look. */
    public void registerGenericView(ChromeViewType type, View view) {
    }

    /** The drawable in the type's colours, or null when the theme gives none (callers keep theirs). */
    public Drawable getCustomDrawable(ChromeViewType type, int drawableResId, boolean useSecondaryColor) {
        return null;
    }
}
