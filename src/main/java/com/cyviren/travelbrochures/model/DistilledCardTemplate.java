/*
 * Holds the layout values of one card as plain public fields. These cover the card's own box
 * (size, margins, padding and four borders) plus nested records for its image, its metadata group
 * and that group's three text fields. Nothing here computes them; other code fills them in and
 * reads them. Each instance gets its own distillationComplete signal from the statically injected
 * SignalFactory, so that factory must be set before the first instance is made.
 */
package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.signal.SignalFactory;

import javax.inject.Inject;

/**
 * This class holds the normalized, validated, and hydrated data from a CardTemplate.
 */
public class DistilledCardTemplate {
	public static class DistilledBorder {
		public int color;
		public int stroke;
	}
	
	public static class DistilledMetadataGroup {
		public int width;
		public int height;
		/**
		 * Starts at 0 unless the code that fills the group sets a color.
		 */
		public int backgroundColor = 0;
		public CardTemplate.GroupAlignment align;
		public int left;
		public int right;
		public int top;
		public int bottom;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;
		public int paddingLeft;
		public DistilledTextField field1;
		public DistilledTextField field2;
		public DistilledTextField field3;
	}
	
	public static class DistilledTemplateImage {
		public boolean isVisible;
		public int backgroundColor = 0;
		public int overlayColor;
		public int left;
		public int right;
		public int top;
		public int bottom;
		public int width;
		public int height;
	}
	
	public static class DistilledTextField {
		public int backgroundColor = 0;
		public int width;
		public int fontSize;
		public String fontFace;
		public float letterSpacing;
		public CardTemplate.TextAlignment align;
		public int addedLineHeight;
		public int fontColor;
		public int marginLeft;
		public int marginRight;
		public int marginTop;
		public int marginBottom;
		public int paddingLeft;
		public int paddingRight;
		public int paddingTop;
		public int paddingBottom;
	}
	
	public CardTemplate.CardBlueprint blueprint;
	public int backgroundColor;
	public int width;
	public int height;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int marginLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public int paddingLeft;
	public DistilledBorder borderTop;
	public DistilledBorder borderRight;
	public DistilledBorder borderBottom;
	public DistilledBorder borderLeft;
	public DistilledTemplateImage image;
	public DistilledMetadataGroup metadataGroup;
	public int internalHeight;
	public int internalWidth;
	
	/**
	 * A separate signal per template, created in the constructor; its Void type means it carries
	 * no payload.
	 */
	public SignalFactory.SignalImpl<Void> distillationComplete;
	/**
	 * Starts false, and nothing in this class sets it.
	 */
	public boolean initialized = false;
	
	@Inject
	static SignalFactory _signalFactory;
	
	/**
	 * Reads the static _signalFactory, so building a template before static injection has run
	 * throws a NullPointerException.
	 */
	public DistilledCardTemplate(){
		distillationComplete = _signalFactory.createSignal();
	}
}
