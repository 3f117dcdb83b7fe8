package com.cyviren.travelbrochures.model.vo;

/**
 * One file listed in a manifest. Resources download in their natural order: smaller files first.
 * Two resources are equal when href and md5 match.
 */
public class Resource implements Comparable<Resource> {
	public String href;
	public String md5;
	public int length;

	@Override
	public int compareTo(Resource other) {
		if (length != other.length) {
			return length < other.length ? -1 : 1;
		}
		return compare(href, other.href);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Resource)) {
			return false;
		}
		Resource other = (Resource) o;
		return (href == null ? other.href == null : href.equals(other.href))
				&& (md5 == null ? other.md5 == null : md5.equals(other.md5));
	}

	@Override
	public int hashCode() {
		return (href == null ? 0 : href.hashCode()) * 31 + (md5 == null ? 0 : md5.hashCode());
	}

	@Override
	public String toString() {
		return "[Resource " + href + " (" + length + ")]";
	}
}
