package com.cyviren.travelbrochures.articlemodel;

/**
 * An image file (PNG, JPEG...).
 */
public class RasterAsset extends Asset {
}
