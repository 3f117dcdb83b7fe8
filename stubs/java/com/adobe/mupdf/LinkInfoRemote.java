// Stand-in for the maker's PDF library class com.adobe.mupdf.LinkInfoRemote (a link to a page of
// another document).
package com.adobe.mupdf;

public class LinkInfoRemote extends LinkInfo
{
    public final String fileSpec;
    /** 0-based page index in the other document. */
    public final int pageNumber;
    public final boolean newWindow;

    public LinkInfoRemote(float left, float top, float right, float bottom, String fileSpec, int pageNumber, boolean newWindow)
    {
        super(left, top, right, bottom);
        this.fileSpec = fileSpec;
        this.pageNumber = pageNumber;
        this.newWindow = newWindow;
    }

    @Override
    public String toString()
    {
        return super.toString() + " file:" + fileSpec + " page:" + pageNumber;
    }
}
