package com.cyviren.travelbrochures.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns the font names of chrome styles into typefaces: a font file bundled under assets/fonts
 * ("name.ttf" or "name.otf") if there is one, else the system font family of that name.
 */
@Singleton
public class FontUtils {
    private static final String FONT_FOLDER = "fonts";

    @Inject Context _context;

    private final Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();

    @Inject
    public FontUtils() {
    }

    public synchronized Typeface getFontFace(String fontName) {
        if (fontName == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = _typefaces.get(fontName);
        if (typeface == null) {
            typeface = loadBundledFont(fontName);
            if (typeface == null) {
                typeface = Typeface.create(fontName, Typeface.NORMAL);
            }
            _typefaces.put(fontName, typeface);
        }
        return typeface;
    }

    private Typeface loadBundledFont(String fontName) {
        try {
            String[] files = _context.getAssets().list(FONT_FOLDER);
            List<String> bundled = files == null ? null : Arrays.asList(files);
            if (bundled != null) {
                for (String extension : new String[] {".ttf", ".otf"}) {
                    if (bundled.contains(fontName + extension)) {
                        return Typeface.createFromAsset(_context.getAssets(), FONT_FOLDER + "/" + fontName + extension);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e, "Failed to load the bundled font %s", fontName);
        }
        return null;
    }
}
