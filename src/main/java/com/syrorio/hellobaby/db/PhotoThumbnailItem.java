/*
 * Holds one private photo URL string; the class declares no methods.
 */
package com.syrorio.hellobaby.db;

public class PhotoThumbnailItem {
	private String photoUrl;
}
