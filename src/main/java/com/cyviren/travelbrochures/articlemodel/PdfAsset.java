package com.cyviren.travelbrochures.articlemodel;

import com.adobe.mupdf.LinkInfo;

/**
 * One page of a PDF file. hyperLinks are the page's links, filled when the page is opened (null
 * until then).
 */
public class PdfAsset extends Asset {
	public int pageIndex;
	public LinkInfo[] hyperLinks;
}
