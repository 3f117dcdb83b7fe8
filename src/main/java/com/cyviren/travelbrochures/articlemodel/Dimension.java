package com.cyviren.travelbrochures.articlemodel;

/**
 * A width and height in pixels (or article units). Immutable; two dimensions are equal when both
 * values match.
 */
public class Dimension {
	public final int width;
	public final int height;

	/**
	 * @throws IllegalArgumentException if either value is negative
	 */
	public Dimension(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Invalid dimension " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Dimension)) {
			return false;
		}
		Dimension other = (Dimension) o;
		return width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
