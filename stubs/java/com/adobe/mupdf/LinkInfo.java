// Stand-in for the maker's PDF library class com.adobe.mupdf.LinkInfo (a hyperlink on a PDF page).
// Plain: only the members the app calls.
package com.adobe.mupdf;

import android.graphics.RectF;

public class LinkInfo
{
    /** The link's area on the page, in PDF points with the origin at the page's top-left. */
    public final RectF rect;
    /** The area in view pixels; set by the app. */
    public RectF scaledRect;

    public LinkInfo(float left, float top, float right, float bottom)
    {
        rect = new RectF(left, top, right, bottom);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + rect;
    }
}
