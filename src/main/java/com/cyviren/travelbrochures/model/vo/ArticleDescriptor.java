package com.cyviren.travelbrochures.model.vo;

import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.model.Tile;

import java.util.List;

/**
 * An article. The entity document fills the ContentElementDescriptor fields and the links
 * ("folio": manifest.xml href, "contentUrl": manifest.json href, "productIds"); the article XML
 * (ArticleXmlReader / FolioXmlReader) fills tiles, overlays and the layout values. The product id
 * refresh fills productIds only. Null fields mean "not given".
 */
public class ArticleDescriptor extends ContentElementDescriptor {
	public Boolean isLegacyFolioFormat;
	public Boolean isFitToScreen;
	public Boolean isSmoothScrolling;
	/** Size the article was designed for, in its own units. */
	public Dimension targetDimension;
	public List<Tile> tiles;
	public List<Overlay> overlays;
	public boolean isParsed;

	public ArticleDescriptor() {
	}
}
