/*
 * Shows image files from maps keyed by "path" in a grid and marks the cell at lastCheck with a
 * check drawable. The constructor keeps a shallow copy of the list, so entries later added to or
 * removed from the caller's list do not reach the grid. changCheck takes effect on views bound
 * after it.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.PoLookSelectTag;
import com.syrorio.hellobaby.widget.SynchImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PoLookSelectAdpter extends BaseAdapter {
public ArrayList<HashMap<String,String>> pathlists;
public int selectIndex=-1;
public int count=100;
public int lastCheck=-1;
LayoutInflater inflater;

public PoLookSelectAdpter(Context context,ArrayList<HashMap<String,String>> lists) {
	super();
	pathlists=(ArrayList<HashMap<String, String>>) lists.clone();
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

@Override
public int getCount() {
	return pathlists.size();
}

@Override
public Object getItem(int position) {
	return null;
}

@Override
public long getItemId(int position) {
	return 0;
}
public void changCheck(int newp){
	this.lastCheck=newp;

}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View view;
PoLookSelectTag tag=null;
if(convertView==null){
	tag=new PoLookSelectTag();
	view = inflater.inflate(R.layout.grid_item, parent,false);
	tag.headerImV=(SynchImageView) view.findViewById(R.id.header);
	tag.checkImgV=(ImageView) view.findViewById(R.id.check);
	view.setTag(tag);
}else{
	view=convertView;
	tag=(PoLookSelectTag) view.getTag();
}
// Decodes the full file on every bind, on the calling thread; decodeFile returns null for an
// unreadable file, leaving the image empty.
Bitmap b=BitmapFactory.decodeFile(pathlists.get(position).get("path"));
tag.headerImV.setImageBitmap(b);
	tag.headerImV.setScaleType(ImageView.ScaleType.CENTER_CROP);
// Only the cell at lastCheck shows the mark; other cells get their background cleared, since a
// reused view may still carry it.
if(position==lastCheck){
	tag.checkImgV.setBackgroundResource(R.drawable.ic_launcher);
}else{
	tag.checkImgV.setBackgroundDrawable(null);
}
return view;
}
}
