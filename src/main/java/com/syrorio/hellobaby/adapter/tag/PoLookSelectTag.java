/*
 * Holds an avatar SynchImageView, a check mark ImageView and an ischeck flag that starts false.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.widget.ImageView;

import com.syrorio.hellobaby.widget.SynchImageView;

//用于宝贝动态选择人的adapter
public class PoLookSelectTag {
	public SynchImageView headerImV;
	public ImageView checkImgV;
	public boolean ischeck=false;
}
