package com.cyviren.travelbrochures.utils;

import android.graphics.Typeface;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Turns the font names of chrome styles into typefaces: the system font family of that name. */
@Singleton
public class FontUtils {
    @Inject
    public FontUtils() {
    }

    public Typeface getFontFace(String fontName) {
        return fontName == null ? Typeface.DEFAULT : Typeface.create(fontName, Typeface.NORMAL);
    }
}
