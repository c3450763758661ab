/*
 * Holder for a titled row of photo cells, kept as arrays of root layouts, images and descriptions.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PhotoTag {
	public RelativeLayout[] rootLayouts;
	public ImageView[] imgs;
	public TextView[] descrips;
	public TextView title;
	public RelativeLayout titleLayout;
}
