package com.syrorio.hellobaby.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalDbData{
	SQLiteDatabase database;
	/**
	 * Copies the bundled database out of the assets on first use, then opens the private copy.
	 */
	public static SQLiteDatabase openDatabase(Context context)
	{
		File dbFile=new File(context.getDir("myLocaldb", Context.MODE_PRIVATE)+"/local_db.db");
		
		if(!moveDb(context))
		{
			throw new RuntimeException("move areadb error,please check");
		}
		
		return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		
	}
	
	/**
	 * Copies assets/local_db.db once; an existing file is never overwritten. Returns false only
	 * when the copy throws an IOException. Synchronized: Globe and the splash call it from two
	 * threads at start, and the second must not open the file while the first still copies it.
	 */
	public static synchronized boolean moveDb(Context context)
	{
		boolean result=true;
		File dbDir=context.getDir("myLocaldb", Context.MODE_PRIVATE);
		
		if (!dbDir.exists()) {
			dbDir.mkdir();
		}
			
		File dbFile=new File(dbDir.getPath()+"/local_db.db");
		if (!dbFile.exists()) {
			try {
				// The target file is created before the copy; a copy that fails halfway deletes it,
				// so the next call copies again.
				dbFile.createNewFile();
				
				InputStream is=context.getAssets().open("local_db.db");
				FileOutputStream fos=new FileOutputStream(dbFile);
				byte[] buffer=new byte[1024];
				int count=0;
				while((count=is.read(buffer))>0)
				{
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				dbFile.delete();
				result=false;
				e.printStackTrace();
			}
		}
		return result;
	}
}
