// Stand-in for the maker's PDF library class com.adobe.mupdf.LinkInfoInternal (a link to a page of
// the same document).
package com.adobe.mupdf;

public class LinkInfoInternal extends LinkInfo
{
    /** 0-based page index. */
    public final int pageNumber;

    public LinkInfoInternal(float left, float top, float right, float bottom, int pageNumber)
    {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }

    @Override
    public String toString()
    {
        return super.toString() + " page:" + pageNumber;
    }
}
