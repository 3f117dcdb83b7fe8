package com.cyviren.travelbrochures.model.vo;

/**
 * A dynamic banner (HTML card). Its "folio" link is the href of its manifest.xml, its
 * "contentUrl" link the href of its manifest.json.
 */
public class DynamicBannerDescriptor extends ContentElementDescriptor {
}
