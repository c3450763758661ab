/*
 * Lets the user change the description of one stored image or delete it. It works on the
 * image-table row whose _id arrives in the Intent extras, along with the description and the image
 * path. Save and delete each finish the screen with their own result code and the original Intent,
 * but only when the database reports that at least one row changed. Otherwise the screen stays
 * open.
 */
package com.syrorio.hellobaby;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.syrorio.hellobaby.db.UserImgTable;
import com.syrorio.hellobaby.widget.SynchImageView;

public class ActivityEditPhoto extends BaseActivity{
	
	int _id ;
	String desc;
	EditText editdesc;
	SynchImageView pic;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		editdesc = (EditText) findViewById(R.id.edit_desc);
		setDesc();
		_id =getIntent().getExtras().getInt("_id");
		desc =getIntent().getExtras().getString(UserImgTable._DESCIPTION);
		pic = (SynchImageView) findViewById(R.id.img_pic);
		pic.setImageBitmap(getPicBitm(getIntent().getExtras().getString(UserImgTable._IMGPATH)));
	}
	
	private void setDesc(){
		desc = getIntent().getExtras().getString(UserImgTable._DESCIPTION);
		editdesc.setText(desc);
	}
	
	private Bitmap getPicBitm(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 2 halves each side, so a 2000x1500 photo decodes to 1000x750 and uses a
		// quarter of the memory.
		options.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, options);
	}
	
	public void onClick(View v) {
		int viewid = v.getId();
		if(viewid ==R.id.btn_delete){
			if( deleteImg(_id)){
				setResult(18874371, getIntent());	
				finish();	
				
			}
			
		}else if(viewid ==R.id.btn_save){
			if(updateImgDesc(_id)){
				setResult(18874370, getIntent());
				finish();	
				
			}
		
		}
	
	}
	
	
	@Override
	protected void onDestroy() {
		pic.recycleBitmap();
		super.onDestroy();
	}
	
	private boolean deleteImg(int id){
		int i =globe.getDB().delete(UserImgTable.imgTableName,"_id==?",new String[]{String.valueOf(id)});
		// delete returns the number of rows removed, so zero means no row had this id.
		return i!=0;
		
	}
	
	private boolean updateImgDesc(int id){
		boolean ok = true;
		ContentValues valuse =new ContentValues();
		String newedsc = editdesc.getText().toString().trim();
		valuse.put(UserImgTable._DESCIPTION, newedsc);
	int i=	globe.getDB().update(UserImgTable.imgTableName,valuse,"_id==?",new String[]{String.valueOf(id)});
	if(i!=0){
	// The trimmed text is put back into the Intent that is returned as result data, so the caller
	// receives the saved description.
	getIntent().putExtra(UserImgTable._DESCIPTION, newedsc);
	}else {
		ok =false;
	}
		return ok;
		
	}
	
}
