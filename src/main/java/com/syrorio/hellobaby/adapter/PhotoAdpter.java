/*
 * Lists photo records from the app database as table rows, grouped by the entries of daytimeList.
 * Each group's photos are read into one flat list and padded with invisible placeholder entries,
 * so every group fills whole rows of clumnNum cells. getView builds or reuses a TableLayout row,
 * and fillData binds clumnNum consecutive list entries to it, with a day title on rows that start
 * a new date group. addItem, deleteItem and updateItem edit the flat list in place, removing and
 * re-adding a group's padding so the grid stays aligned, and ImageCache delivers images later
 * through onImageDownloadFinish.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorio.hellobaby.ActivityEditPhoto;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.PhotoTag;
import com.syrorio.hellobaby.bean.PhotoItemData;
import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.imagecache.IUserImageBack;
import com.syrorio.hellobaby.imagecache.ImageCache;
import com.syrorio.hellobaby.util.AndroidTool;
import com.syrorio.hellobaby.util.DensityUtil;
import com.syrorio.hellobaby.widget.SynchImageView;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PhotoAdpter extends BaseAdapter implements IUserImageBack {
/**
 * Bound to the Looper of the thread that builds the adapter, normally the UI thread, so ImageCache
 * callbacks are applied there; the constructor needs a thread with a Looper.
 */
Handler handler=new Handler();
/**
 * Cells per row, recomputed in the constructor; flat entry p sits in row p / clumnNum, cell p %
 * clumnNum.
 */
int clumnNum=2;
int itemWidth;
Activity context;
/**
 * Width of the day title column, given in dp and turned into pixels in the constructor.
 */
float titlewidth=60;
private int currentMouth;
public int count=40;
/**
 * One map per group, in display order: "_creattime" selects that group's photos in the query and
 * "_count" says how many it holds; groups sit one after another in lists.
 */
List<HashMap<String,Object>>  daytimeList=new ArrayList<HashMap<String,Object>>();
/**
 * Maps a year-month string to a bundle whose "_index" is that group's position in daytimeList.
 */
HashMap<String,Bundle> mouthIndexmap=new HashMap<String,Bundle>();
/**
 * Photo entries plus invisible placeholders; its size stays a multiple of clumnNum, so rows divide
 * it evenly.
 */
ArrayList<PhotoItemData> lists=new ArrayList<PhotoItemData>();
public PhotoAdpter(Activity act,List<HashMap<String,Object>> list,HashMap<String,Bundle> mouthmap,Cursor cur) {
	super();
	context=act;
	// getDimension already gives pixels for this screen's density.
	itemWidth=(int)((act.getResources()).getDimension(R.dimen.photo_item_width) );
	// Sets up DensityUtil with this display's density before dip2px runs on the next line.
	new DensityUtil(act.getResources().getDisplayMetrics().densityDpi);
	titlewidth=DensityUtil.dip2px(titlewidth);
	// Column count is how many itemWidth cells fit in the screen width beside the day title.
	clumnNum=(int)((act.getResources().getDisplayMetrics().widthPixels-titlewidth)/itemWidth );
	daytimeList=list;
	mouthIndexmap=mouthmap;
	// Registers this adapter as the ImageCache callback, so image requests made in fillData finish
	// in onImageDownloadFinish.
	ImageCache.getInstance(context).setIUserImageBack(this);
	initData();
}
/**
 * Removes the entry at "_index", the flat position sent with the edit intent, from the group found
 * by "_creattime", which must resolve to an existing group. The group's trailing placeholders go
 * first, then the photo; padding is then rebuilt one slot earlier, because later entries have
 * shifted left. Example with 3 columns and 4 photos in slots 0..5: placeholders 4..5 go, the photo
 * goes, and 3 photos need no padding. An out-of-range index changes nothing.
 */
public void deleteItem(Bundle data){
	System.out.println("PhotoAdpter.deleteItem()");
	String createtimeAll=data.getString("_creattime");
	int mIndex=getMouthIndex(createtimeAll);
	int cout=(Integer)
			daytimeList.get(mIndex).get("_count");
	int end=getendIndex(mIndex);
	int nullstart=end-ComputeAddnum(cout)+1;
	int deletindex=data.getInt("_index");
	if(deletindex>-1&&deletindex<lists.size()){
		deleteNullItem(nullstart, cout);
		lists.remove(deletindex);
		cout-=1;
		addNullItem(nullstart-1, cout);
	}
	notifyDataSetChanged();

}
/**
 * Replaces the entry at "_index" with one built from a copy of the bundle; padding is left as it
 * is, so this only suits in-place edits.
 */
public void updateItem(Bundle data){
	int dex=data.getInt("_index");
	lists.remove(dex);
	lists.add(dex, new PhotoItemData(new Bundle(data)));
	notifyDataSetChanged();

}
/**
 * Inserts a photo at the front of its group. With no group for its year-month, it goes to slot 0
 * and is padded as a one-photo group. Otherwise the padding goes, the photo lands at the group's
 * first slot, and padding for count+1 photos is rebuilt one slot later. Example, 3 columns, 4
 * photos in slots 0..5: slots 4..5 are removed, photos now fill 0..4, and one placeholder goes at
 * 5.
 */
public void addItem(Bundle data){
	String createtimeAll=data.getString("_creattime");
	int mIndex=getMouthIndex(createtimeAll);
	if(mIndex==-1){
		int cout=1;
		lists.add(0, new PhotoItemData(data));
		addNullItem(1, cout);
	}else{
		int cout=(Integer)
				daytimeList.get(mIndex).get("_count");
		int end=getendIndex(mIndex);
		int start=getStartIndex(end,cout);
		int nullstart=end-ComputeAddnum(cout)+1;
		deleteNullItem(nullstart, cout);
		lists.add(start, new PhotoItemData(data));
		cout+=1;
		addNullItem(nullstart+1, cout);
	}
	notifyDataSetChanged();
}
/**
 * First slot of a group, from its last slot and photo count. With 3 columns, end 8 and count 2,
 * the group spans 3 slots and starts at 6; an end of -1 gives -1.
 */
private int getStartIndex(int end,int count){
	int index=-1;
	if(end!=-1){
		index=(end-(ComputeAddnum(count)+count)+1);
	}
	return index;

}
/**
 * Last flat slot of group mouthIndex, found by adding each group's photos plus padding to a start
 * of -1. With 3 columns and counts 4 and 2, group 1 ends at -1+6+3 = 8.
 */
private int getendIndex(int mouthIndex){
	int index=-1;
	if(mouthIndex!=-1){
		for (int k = 0; k <= mouthIndex; k++) {
			int count=(Integer)
					daytimeList.get(k).get("_count");
			index=(index+count+ComputeAddnum(count)
					);
		}
		return index;
	}
	return index;
}

/**
 * Parses the time with dateformat_ymd and re-formats it with dateformat_ym to build the
 * mouthIndexmap key; a parse failure or an unknown key yields null.
 */
public Bundle getMouthB(String creattime){
	Bundle bundle=null;
     Date date;
	try {
		date=AndroidTool.dateformat_ymd.parse(creattime);
		String ym=AndroidTool.dateformat_ym.format(date);
		bundle=mouthIndexmap.get(ym);
		System.out.println("PhotoAdpter.getMouthB()");
		return bundle;
	} catch (ParseException e) {
		e.printStackTrace();
		return bundle;
	}
}
public int getMouthIndex(String creattime){
	Bundle bundle=getMouthB(creattime);
	return bundle==null?-1:bundle.getInt("_index");

}
/**
 * Rebuilds lists group by group, padding each group right after its photos so the next group
 * starts on a fresh row.
 */
private void initData(){
	setCuuentMouth(0);
	lists.clear();
	for (int i = 0; i < daytimeList.size(); i++) {
		getMouthData((String
				)daytimeList.get(i).get("_creattime"), lists);
		addNullItem(lists.size(), (Integer)daytimeList.get(i).get("_count"));	
	}
}
/**
 * Inserts enough invisible entries at start to round count up to a multiple of clumnNum, each
 * carrying the datetime of the entry before start. start must be at least 1; when no padding is
 * needed, nothing is inserted.
 */
private void addNullItem(int start,int count){
	int addnum=ComputeAddnum(count);
	if(addnum>0&&addnum<clumnNum){	
		String time=lists.get(start-1).datetime;
		for (int m = start; m < start+addnum; m++) {
			PhotoItemData nullitem=new PhotoItemData(false);
			nullitem.setDate(time);
			lists.add(m, nullitem);
		}	
	}
}
/**
 * The argument is the first placeholder slot; removing at that same index each time works because
 * each removal shifts the next placeholder down into it.
 */
private void deleteNullItem(int end,int count){
	int addnum=ComputeAddnum(count);
	if(addnum< clumnNum){
		for (int m = 0; m < addnum; m++) {
			lists.remove(end);
		}
	}
}
/**
 * Placeholders needed to fill the last row: clumnNum minus count mod clumnNum, with a full row
 * mapped to 0. With 3 columns, 4 gives 2, and 6 or 0 give 0.
 */
private int ComputeAddnum(int count){
	int add= clumnNum-count% clumnNum;
	if(add==clumnNum){
		add=0;
	}
	return add;
}
/**
 * Appends one entry per cursor row straight to lists, clearing isfirst on each, then closes the
 * cursor.
 */
private void getMouthData(String time,ArrayList<PhotoItemData> list){
	Cursor mouthcursor=Globe.globe.getDB().rawQuery(UserImgTable.getTimeItemsSql(time), null);  
		if(mouthcursor!=null){	
			if(mouthcursor.moveToFirst()){
					do{ 
						PhotoItemData data=new PhotoItemData(UserImgTable.getRawBundle(mouthcursor));
						data.isfirst=false;
						lists.add(data);			
					}while(mouthcursor.moveToNext());	
				}
			mouthcursor.close();
		}   	
}
private int getCuuentMouth(){
	return currentMouth;
}
public void setCuuentMouth(int index){
	currentMouth=index;
}
private void addData(Cursor cur){
if(cur!=null&&cur.moveToFirst()){
	do {
		
	}while(cur.moveToNext());
}
cur.close();
}
private void getMouthIndex(){
}
@Override
public int getCount() {
	
	// Exact division, because every group is padded to whole rows.
	return lists.size()/clumnNum;
}

@Override
public  PhotoItemData getItem(int position) {
	return lists.get(clumnNum*position);
}

@Override
public long getItemId(int position) {
	return 0;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	TableLayout item=null;
	PhotoTag tag;
	// A new row is built in code: column 0 holds the day title and columns 1..clumnNum hold photo
	// cells, all kept in the PhotoTag for reuse.
	if(convertView==null){
		LayoutInflater inflater=LayoutInflater.from(context);
		item=(TableLayout) inflater.inflate(R.layout.mom_photolist_item, parent,false);
     tag=new PhotoTag();
     tag.imgs=new ImageView[clumnNum];
     tag.descrips=new TextView[clumnNum];
     tag.rootLayouts=new RelativeLayout[clumnNum];
	// Column 0 keeps its wrap width while the photo columns stretch to share what is left.
	for (int i =1; i < clumnNum+1; i++) {
		item.setColumnStretchable(i, true);
	}
     TableRow row=(TableRow)item.findViewById(R.id.row1);
     	for (int i = 0; i < clumnNum+1; i++) {
     		if(i==0){
     			RelativeLayout retitle=new  RelativeLayout(context);
     			TableRow.LayoutParams relaypars=new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);	
     			retitle.setLayoutParams(relaypars);
     			retitle.setBackgroundResource(R.drawable.line);
     			row.addView(retitle, i);
			TextView t=new TextView(context);
			RelativeLayout.LayoutParams textpar=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			t.setLayoutParams(textpar);
			t.setGravity(Gravity.CENTER);
			t.setBackgroundResource(R.drawable.yuan_middle);
     		tag.titleLayout=retitle;
     		tag.title=t;
			retitle.addView(t);
     		}else{
     		RelativeLayout itemLayout=new RelativeLayout(context);
     		// Cell is itemWidth wide and 1.5 times as tall: a square image above a description
     		// strip half a cell high.
     		TableRow.LayoutParams itemLayoutPar=new TableRow.LayoutParams(itemWidth,itemWidth*3/2);
     		itemLayoutPar.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
     		itemLayout.setLayoutParams(itemLayoutPar);
     		itemLayout.setBackgroundResource(R.drawable.selector_photo_img);
     		TextView txt_desc=new TextView(context);
     		RelativeLayout.LayoutParams txtlayPars=new RelativeLayout.LayoutParams(itemWidth,itemWidth/2);
     		txtlayPars.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
     		// The id lets the image be placed above its description; a reused row keeps the id
     		// from its first binding, and the rule still points at the same view.
     		txt_desc.setId(position*10+i);
     		txt_desc.setClickable(false);
     		txt_desc.setLayoutParams(txtlayPars);
     		itemLayout.addView(txt_desc);
     		SynchImageView img=new SynchImageView(context);
     		RelativeLayout.LayoutParams imglayPars=new RelativeLayout.LayoutParams(itemWidth,itemWidth);
     		imglayPars.addRule(RelativeLayout.ABOVE,position*10+i);
     		imglayPars.addRule(RelativeLayout.ALIGN_LEFT,position*10+i);
     		img.setLayoutParams(imglayPars);
     		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
     		img.setClickable(false);
     		tag.rootLayouts[i-1]=itemLayout;
     		tag.imgs[i-1]=img;
     		tag.descrips[i-1]=txt_desc;
     		itemLayout.addView(img);
     		row.addView(itemLayout, i);
     		}
		}
     	item.setTag(tag);
	}else{
		item=(TableLayout) convertView;
		 tag=(PhotoTag)item.getTag();
		// Cells hidden as placeholders in an earlier binding are shown again before fillData
		// decides.
		for (int j = 0; j < tag.imgs.length; j++) {
			tag.imgs[j].setVisibility(View.VISIBLE);
			tag.rootLayouts[j].setVisibility(View.VISIBLE);
		}
	}
		fillData(tag,item,position);
	return item;
}

/**
 * Binds row position to entries clumnNum*position through clumnNum*position+clumnNum-1. Each click
 * sends that flat index as "_index" with the entry's bundle to ActivityEditPhoto; deleteItem and
 * updateItem later receive the same index.
 */
public void fillData(PhotoTag tag,View view,final int position){
	
	for (int i = 0; i < tag.imgs.length; i++) {
		final int dex=i;
		tag.rootLayouts[i].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent jumpIntent=new Intent();
				jumpIntent.setClass(context,ActivityEditPhoto.class);
				jumpIntent.putExtra("_index", position*clumnNum+dex);
				jumpIntent.putExtras(lists.get(position*clumnNum+dex).data);
				context.startActivityForResult(jumpIntent, 17891351);
			}
		});
		TableRow.LayoutParams par=(TableRow.LayoutParams) tag.rootLayouts[i].getLayoutParams();
		// Pixel margins: 50 above a cell that starts a new group, 15 otherwise.
		if(ifMouthFirstD(position,i)){
		par.setMargins(0, 50, 0, 15);
		}else{
		par.setMargins(0, 15, 0, 15);
		}
		tag.rootLayouts[i].setPadding(5, 5, 5, 5);
		tag.rootLayouts[i].setLayoutParams(par);
		// Placeholders become INVISIBLE rather than GONE, keeping their width so the columns stay
		// aligned.
		if(lists.get(clumnNum*position+i).visible){
			tag.rootLayouts[i].setVisibility(View.VISIBLE);
			String deString=lists.get(clumnNum*position+i).deString;
			if(deString==null||deString.length()==0){
				deString="没有说明,点击编辑";
			}
			tag.descrips[i].setText(deString);
			try {
				// A recorded thumbnail is preferred; the bitmap arrives later through
				// onImageDownloadFinish.
				if(lists.get(clumnNum*position+i).thumbpath!=null){
					ImageCache.getinstace().getImage(tag.imgs[i], lists.get(clumnNum*position+i).thumbpath);
				}else{
		     		ImageCache.getinstace().getImage(tag.imgs[i], lists.get(clumnNum*position+i).path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			tag.rootLayouts[i].setVisibility(View.INVISIBLE);
		}
	}
	 TableRow.LayoutParams par=(TableRow.LayoutParams) tag.titleLayout.getLayoutParams();
	 RelativeLayout.LayoutParams titlepar=(RelativeLayout.LayoutParams) tag.title.getLayoutParams();
	 TextView txtday=(TextView)tag.titleLayout.getChildAt(0);
	 // The day shows only when the row's first cell starts a group; row 0 puts the top margin on
	 // the outer cell with the top background, while other rows put it on the text.
	 if(ifMouthFirstD(position,0)){
		 txtday.setText(lists.get(clumnNum*position).getDay()+"日");
		 if(position==0){
			 tag.title.setBackgroundResource(R.drawable.yuan_top);
			 par.setMargins(0, 50, 0, 0);
			 titlepar.setMargins(0, 0, 0, 0);
		 }else{
			 titlepar.setMargins(0, 50, 0, 0);
			 par.setMargins(0, 0, 0, 0);
		 }
		 tag.title.setLayoutParams(titlepar);
		 tag.titleLayout.setLayoutParams(par);
		 tag.title.setVisibility(View.VISIBLE);
	 }else{
		 txtday.setText("");
		 par.setMargins(0, 0, 0, 0);
		 tag.title.setVisibility(View.INVISIBLE);
		 }
	 
}
/**
 * True for the first entry in lists, or when getYMDate differs from the previous entry's; position
 * and column must address an existing entry.
 */
private boolean ifMouthFirstD(int position,int clumIndex){
	int p=clumnNum*position+clumIndex;
	if(p==0){
		return true;
	}
	PhotoItemData predata=lists.get(p-1);
	PhotoItemData selfdata=lists.get(p);
	Date yPre=predata.getYMDate();
	Date ySelf=selfdata.getYMDate();
	if(yPre.compareTo(ySelf)==0){
		return false;
	}
	return true;
	
}
private boolean isMouthFirsrday(){
	
	return false;


}

@Override
public void onImageDownloadFinish(final ImageView v, final Bitmap b) {

	handler.post(new Runnable() {
		@Override
		public void run() {
			((SynchImageView)v).setsynchImageBitmap(b);
		}
	});
}
}
