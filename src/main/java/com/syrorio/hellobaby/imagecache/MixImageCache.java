/*
 * The constructor and both clear methods do nothing, and get, getFromLocal and getFromNet return
 * null; the soft reference, capacity and directory fields are never assigned.
 */
package com.syrorio.hellobaby.imagecache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Soft Memory Cache + File Cache
 */
public class MixImageCache {
	
	private SoftReference<Bitmap> memoryCache;
	
	private int capacity;
	
	private String localCacheDir;
	
	public MixImageCache(int capacity){
		
	}

	public void clearMemory(){
		
	}
	
	public void clearFile(){
		
	}
	
	public Bitmap get(String url){
		
		return null;
	}
	
	private Bitmap getFromLocal(String url){
		return null;
	}
	
	private Bitmap getFromNet(String url){
		return null;
	}
}
