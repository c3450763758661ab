/*
 * Dialog fragment that shows a bitmap and a title text set by the caller. The tip and bitmap
 * survive recreation through the saved state, and the title is then rebuilt from the tip;
 * onCreateDialog fills each view only when its value is non-null.
 */
package com.syrorio.hellobaby.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.CalendarTip;

public class YunCalendarImageDialog extends DialogFragment{
	
	private CalendarTip tip;
	
	private Bitmap bm;
	private ImageView imageView;
	private String title;
	private TextView textView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring before super.onCreate sets the fields before onCreateDialog runs; the title
		// from setTitle is not saved, so after recreation it comes from the tip, which must have
		// been set before the state was saved.
		if(savedInstanceState!=null){
			tip = savedInstanceState.getParcelable("tip");
			bm = savedInstanceState.getParcelable("bm");
			title = tip.getTitle();
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// putParcelable needs CalendarTip to be Parcelable; the bitmap goes into the Bundle as
		// well.
		outState.putParcelable("tip", tip);
		outState.putParcelable("bm", bm);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(),R.style.DialogStyle);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		View view = inflater.inflate(R.layout.yun_calendar_image_dialog,null,false);
		
		dlg.setContentView(view);
		
		imageView =(ImageView) view.findViewById(R.id.calendar_life_image_view);
		textView = (TextView) view.findViewById(R.id.calendar_life_text_view);
		if(bm!=null){
			imageView.setImageBitmap(bm);
		}
		
		if(title!=null){
			textView.setText(title);
		}
		
		
		
		return dlg;
	}

	public CalendarTip getTip() {
		return tip;
	}

	public void setTip(CalendarTip tip) {
		this.tip = tip;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
