/*
 * Applies a chrome style to a TextView. It sets only the attributes the style gives and leaves the
 * rest as they were.
 */
package com.cyviren.travelbrochures.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyviren.travelbrochures.utils.FontUtils;

/** A TextView that takes the font colour, face and size of a chrome style. */
public class ChromeTextView extends TextView implements ChromeView {
    public ChromeTextView(Context context) {
        super(context);
    }

    public ChromeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // A null style or a null field changes nothing, so values set by the layout or by an
        // earlier call remain.
        if (ccsd == null) {
            return;
        }
        if (ccsd.fontColor != null) {
            setTextColor(ccsd.fontColor);
        }
        if (ccsd.hyperlinkFontColor != null) {
            setLinkTextColor(ccsd.hyperlinkFontColor);
        }
        if (ccsd.fontFace != null && fontUtils != null) {
            setTypeface(fontUtils.getFontFace(ccsd.fontFace));
        }
        if (ccsd.fontSize != null) {
            // setTextSize(float) reads the size as scaled pixels, the unit the descriptor uses.
            setTextSize(ccsd.fontSize);
        }
    }
}
