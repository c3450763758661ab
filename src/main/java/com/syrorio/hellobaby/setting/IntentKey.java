/*
 * String keys shared by the code that puts Intent extras and Map entries and the code that reads
 * them, so both sides spell them the same way.
 */
package com.syrorio.hellobaby.setting;

/**
 * Intent 及 Map 中传递数据用的键
 * */
public class IntentKey {
	public static final String PHOTO_TYPE = "photo_type";
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_PATH = "image_path";
	public static final String IMAGE_THUMB_PATH = "image_thumb_path";
	public static final String NEW_MILLSTORE = "new_millstore";
}
