/*
 * Holder for one milestone row's text, picture and media button views, with an ischeck flag that
 * starts false.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MilestoneItemTag {
	public TextView txtpicFlash;
	public ImageView ImgPicFlash;
	public TextView txtToday;//成长足迹上面的四个属性
	public TextView Txtcontent;
	public Button Btnvideo,Btnaudio;
	public ImageView Imgpic;
	public boolean ischeck=false;
}
