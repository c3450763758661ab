/*
 * Maps a key to an MD5-named file in the image cache directory, and moves a file into place by
 * renaming it.
 */
package com.syrorio.hellobaby.util;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrorio.hellobaby.Globe;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	
	public static Md5FileNameGenerator Generator = new Md5FileNameGenerator();
	
	public static File get(String key){
		String fileName = Generator.generate(key);
		return new File(Globe.globe.ImgcacheDir, fileName);
	}
	
	public static boolean movFile(String srcFile,File destFile){
		boolean movef=false;	
		System.out.println("destFile=="+destFile.getPath());
		File oldFile = new File(srcFile);
		// Returns false without moving when destFile already exists, or when creating it or
		// renaming fails.
		if(!destFile.exists()){
			try {
				destFile.createNewFile();
				movef=oldFile.renameTo(destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return movef;
	}

}
