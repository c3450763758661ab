/*
 * Holder for one photo row: a SynchImageView, a check mark view, an ischeck flag starting false,
 * plus the image's map, bitmap, paths and adddate value.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syrorio.hellobaby.widget.SynchImageView;

import java.util.Map;

public class PhotoItemTag {
	public Map<String,String> map;
	public SynchImageView headerImV;
	public ImageView checkImgV;
	public Bitmap btm;
	public String imgpath;
	public String thumbPath;
	public boolean ischeck=false;
	public long adddate;
}
