package com.cyviren.travelbrochures.chrome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.FontUtils;

import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the publisher theme of the viewer chrome and applies it to registered views. The theme is
 * read by {@link #initStyles()} from the bundled settings, one group per view type, e.g.
 * "Chrome/NAVIGATION_BAR_STYLE/BackgroundColor" = "#FF336699". A type without settings has no
 * style descriptor, and its views keep the stock look.
 */
@Singleton
public class ChromeCustomization {
    private static final String SETTINGS_ROOT = "Chrome/";

    @Inject Context _context;
    @Inject SettingsService _settingsService;
    @Inject FontUtils _fontUtils;

    private final Map<ChromeViewType, ChromeStyleDescriptor> _styles =
            new EnumMap<ChromeViewType, ChromeStyleDescriptor>(ChromeViewType.class);
    private boolean _hideDrawer = false;

    @Inject
    public ChromeCustomization() {
    }

    /** (Re)reads the theme from the settings. */
    public synchronized void initStyles() {
        _styles.clear();
        for (ChromeViewType type : ChromeViewType.values()) {
            ChromeStyleDescriptor descriptor = readStyle(SETTINGS_ROOT + type.name() + "/");
            if (descriptor != null) {
                _styles.put(type, descriptor);
            }
        }
        Boolean hideDrawer = _settingsService.getBoolean(SETTINGS_ROOT + "HideDrawer");
        _hideDrawer = hideDrawer != null && hideDrawer;
    }

    public synchronized boolean shouldHideDrawer() {
        return _hideDrawer;
    }

    /** The style of a view type, or null when the theme does not style it. */
    public synchronized ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType type) {
        return _styles.get(type);
    }

    /** Styles each view with the descriptor of the type; nothing happens without one. */
    public void registerViews(ChromeViewType type, ChromeView... views) {
        ChromeStyleDescriptor descriptor = getStyleDescriptorFor(type);
        if (descriptor == null || views == null) {
            return;
        }
        for (ChromeView view : views) {
            if (view != null) {
                view.setCustomStyle(descriptor, _fontUtils);
            }
        }
    }

    /** Gives a plain view the background colour of the type, if the theme sets one. */
    public void registerGenericView(ChromeViewType type, View view) {
        ChromeStyleDescriptor descriptor = getStyleDescriptorFor(type);
        if (descriptor == null || view == null) {
            return;
        }
        if (descriptor.backgroundColor != null) {
            view.setBackground(new ColorDrawable(descriptor.backgroundColor));
        }
    }

    /**
     * The drawable tinted with the type's primary colour (or secondary colour when asked), or null
     * when the theme sets no such colour, in which case callers keep their stock drawable.
     */
    public Drawable getCustomDrawable(ChromeViewType type, int drawableResId, boolean useSecondaryColor) {
        ChromeStyleDescriptor descriptor = getStyleDescriptorFor(type);
        if (descriptor == null) {
            return null;
        }
        Integer color = useSecondaryColor ? descriptor.secondaryColor : descriptor.primaryColor;
        if (color == null) {
            return null;
        }
        Drawable drawable = _context.getResources().getDrawable(drawableResId, null).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    private ChromeStyleDescriptor readStyle(String prefix) {
        ChromeStyleDescriptor descriptor = new ChromeStyleDescriptor();
        boolean found = false;
        try {
            found |= (descriptor.backgroundColor = readColor(prefix + "BackgroundColor")) != null;
            found |= (descriptor.backgroundOpacity = readFloat(prefix + "BackgroundOpacity")) != null;
            found |= (descriptor.primaryColor = readColor(prefix + "PrimaryColor")) != null;
            found |= (descriptor.primaryOpacity = readFloat(prefix + "PrimaryOpacity")) != null;
            found |= (descriptor.secondaryColor = readColor(prefix + "SecondaryColor")) != null;
            found |= (descriptor.secondaryOpacity = readFloat(prefix + "SecondaryOpacity")) != null;
            found |= (descriptor.fontColor = readColor(prefix + "FontColor")) != null;
            found |= (descriptor.fontColorHighlighted = readColor(prefix + "FontColorHighlighted")) != null;
            found |= (descriptor.hyperlinkFontColor = readColor(prefix + "HyperlinkFontColor")) != null;
            found |= (descriptor.fontFace = _settingsService.getString(prefix + "FontFace")) != null;
            found |= (descriptor.fontFaceHighlighted = _settingsService.getString(prefix + "FontFaceHighlighted")) != null;
            found |= (descriptor.hyperlinkFontFace = _settingsService.getString(prefix + "HyperlinkFontFace")) != null;
            found |= (descriptor.fontSize = readFloat(prefix + "FontSize")) != null;
        } catch (IllegalArgumentException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e, "Ignoring the malformed chrome style %s", prefix);
            return null;
        }
        return found ? descriptor : null;
    }

    private Integer readColor(String key) {
        String value = _settingsService.getString(key);
        return Strings.isNullOrEmpty(value) ? null : Color.parseColor(value);
    }

    private Float readFloat(String key) {
        String value = _settingsService.getString(key);
        return Strings.isNullOrEmpty(value) ? null : Float.parseFloat(value);
    }
}
