package com.cyviren.travelbrochures.chrome;

/**
 * The style of one {@link ChromeViewType}. Every field is optional: null means the stock look is
 * kept for that attribute. Colours are ARGB ints, opacities run from 0 to 1, font sizes are in
 * scaled pixels and font faces are font names for {@link com.cyviren.travelbrochures.utils.FontUtils}.
 */
public class ChromeStyleDescriptor {
    public Integer backgroundColor;
    public Float backgroundOpacity;
    public Integer primaryColor;
    public Float primaryOpacity;
    public Integer secondaryColor;
    public Float secondaryOpacity;
    public Integer fontColor;
    public Integer fontColorHighlighted;
    public Integer hyperlinkFontColor;
    public String fontFace;
    public String fontFaceHighlighted;
    public String hyperlinkFontFace;
    public Float fontSize;
}
