/*
 * Runs a slideshow of the current user's posted pictures. queryData loads the ShuoShuoTable rows
 * for globe.user whose imgPath is neither null nor empty. With none, it shows a toast and closes
 * the screen; otherwise it starts a worker thread on this object. The worker walks the list and
 * sends one message per path through topHandler every five seconds. dohandleMsg decodes and shows
 * each picture, and closes the screen when the end message arrives. onDestroy interrupts the
 * worker so it stops sending.
 */
package com.syrorio.hellobaby;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.imagecache.IUserImageBack;
import com.syrorio.hellobaby.widget.SynchImageView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ActivityPhoFlash  extends BaseActivity implements Runnable,IUserImageBack{

	SynchImageView pic;
	Thread picThread;
	/**
	 * data and size are filled once by queryData; index is advanced only by the worker thread and
	 * counts the pictures already shown.
	 */
	List<ShuoShuoTable> data;
	private int size;
	private int index=0;
	Cursor cursor;
	SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_flash);
		pic=(SynchImageView)this.findViewById(R.id.img_pic);
		queryData();
	}
	private void queryData(){
		QueryBuilder<ShuoShuoTable, Integer> qb=globe.getDbHelper().getshuosDao().queryBuilder();
		Where<ShuoShuoTable,Integer> where=qb.where();
		try {
			where.isNotNull("imgPath");
			where.and();
			where.ne("imgPath","");
			where.and();
			where.eq("_userid", globe.user);
			// A failed query leaves size at 0, so the screen closes below instead of starting the
			// worker.
			data=qb.query();
			size=data.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(size==0){
			showCenterToast(getString(R.string.no_pic));
			finish();
		}else{
			showCenterToast(getString(R.string.auto_next_5second));
			picThread=new Thread(this);
			picThread.start();
		}
	}
	@Override
	protected void onDestroy() {
		try{
			// picThread is null when the screen closed at once for lack of pictures, and the empty
			// catch absorbs the call in that case.
			picThread.interrupt();
		}catch(Exception e){
		}
		super.onDestroy();
	}
	@Override
	public void dohandleMsg(Message msg) {
		// The slideshow's own messages are handled here alone: the base class takes any other code
		// for a server failure and reads a response from msg.obj, which these messages don't carry.
		if(msg.what==18874385){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, a quarter of the pixels: a 4000x3000 photo
			// arrives as 2000x1500.
			options.inSampleSize=2;
			Bitmap bit=BitmapFactory.decodeFile(msg.getData().getString("path"), options);
			pic.setImageBitmap(bit);
		}else if(msg.what==18874386){
			showCenterToast(getString(R.string.w_pic_over));
			finish();
		}else{
			super.dohandleMsg(msg);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_break){
			finish();
		}
	}

	@Override
	public void run() {
		// With three pictures the worker posts them at 0, 5 and 10 seconds and sends the end
		// message at 15 seconds. Since index stays below size, index%size is just index.
		while(index<size){
			String path=data.get(index%size).getImgPath();
			Message msg=Message.obtain();
			msg.what=18874385;
			Bundle bundle=new Bundle();
			bundle.putString("path", path);
			msg.setData(bundle);
			topHandler.sendMessage(msg);
			try {
				// Interrupting from onDestroy ends the slideshow here, so nothing more is posted to
				// the closed screen.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			index++;
		}
		// Reached only after the last picture's full five seconds, never after an interrupt, which
		// returns early.
		topHandler.sendEmptyMessage(18874386);
	}
	
	/**
	 * Reads the current row of a cursor with image_id and _data columns into a map under the keys
	 * image_id and path; a null cursor gives null. The cursor must already be positioned on a row.
	 */
	private HashMap<String, String> getColumnData(Cursor cur) {  
        HashMap<String, String> map;  
        if(cur != null){  
            int _idColumn = cur.getColumnIndex("image_id");  
            int image_idColumn=cur.getColumnIndex("image_id");  
            int dataColumn = cur.getColumnIndex("_data");  
            int _id = cur.getInt(_idColumn);  
            int image_id = cur.getInt(image_idColumn);  
            String image_path = cur.getString(dataColumn);  
            Log.i("thum", _id+" image_id:"+image_id+" path:"+image_path+"---");  
            map = new HashMap<String, String>();  
            map.put("image_id", image_id + "");  
            map.put("path", image_path);  
        } else{  
            map = null;  
        }  
        return map;  
    }  
	/**
	 * Takes the image_id of the cursor's current row and looks up that image in the external
	 * MediaStore, returning its _ID and file path under image_id and path. A null cursor, or any
	 * exception during the lookup, gives null.
	 */
	private HashMap<String, String> getBigData(Cursor cur) {  
	    HashMap map;  
	    if(cur != null){  
	        try {  
	            int image_idColumn=cur.getColumnIndex("image_id");  
	            int image_id = cur.getInt(image_idColumn);  
	            String []projection = new String[]{  
	                    MediaStore.Images.ImageColumns._ID,  
	                    MediaStore.Images.ImageColumns.DATA};  
	            Cursor bigcut = getContentResolver().query(  
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	                    projection,  
	                    MediaStore.Images.Media._ID + "=" + image_id,  
	                    null,  
	                    null);  
	            bigcut.moveToFirst();  
	            System.out.println("count=="+bigcut.getCount());  
	            if(bigcut != null){  
	                int bigimage_idColumn = bigcut.getColumnIndex(MediaStore.Images.ImageColumns._ID);  
	                int bigdataColumn = bigcut.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  
	                map = new HashMap();  
	                map.put("image_id", bigcut.getInt(bigimage_idColumn) + "");  
	                map.put("path", bigcut.getString(bigdataColumn));  
	                bigcut.close();  
	            }else{  
	                map = null;  
	            }  
	        } catch (Exception e) {  
	            map = null;  
	        }  
	    }else {  
	        map = null;  
	    }  
	    return map;  
	}

	@Override
	public void onImageDownloadFinish(final ImageView v, final Bitmap b) {
		topHandler.post(new Runnable() {
			
			@Override
			public void run() {
				v.setImageBitmap(b);				
			}
		});
		
	}
}
