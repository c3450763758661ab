/*
 * Describes one photo folder by name, path, photo count and first photo path, and can be written
 * to and rebuilt from a Parcel. Equality and hashing use dirPath alone, and compareTo puts camera
 * folders first and then orders by dirName.
 */
package com.syrorio.hellobaby.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrorio.hellobaby.db.PhotoItem;

import java.util.List;

public class YunPhotoDirectory implements Parcelable, Comparable<YunPhotoDirectory> {

	private String dirName;
	private int photoNum;
	private String dirPath;
	private String firstPhotoPath;
	
	public List<PhotoItem> searchPhotos() {
		return null;
	}
	
	public String getDirName() {
		return dirName;
	}
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	public int getPhotoNum() {
		return photoNum;
	}
	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}
	public String getDirPath() {
		return dirPath;
	}
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
	public String getFirstPhotoPath() {
		return firstPhotoPath;
	}
	public void setFirstPhotoPath(String firstPhotoPath) {
		this.firstPhotoPath = firstPhotoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out as string, int, string, string; createFromParcel reads them back in this
		// same order, and any change here must be mirrored there.
		dest.writeString(dirName);
		dest.writeInt(photoNum);
		dest.writeString(dirPath);
		dest.writeString(firstPhotoPath);
	}
	

	@Override
	public boolean equals(Object o) {
		// Only dirPath is compared, so directories with the same path but different names or
		// counts are equal; dirPath must be non-null here, in hashCode and in compareTo.
		if (o instanceof YunPhotoDirectory) {
			YunPhotoDirectory r = (YunPhotoDirectory) o;
			if (dirPath.equals(r.dirPath)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return dirPath.hashCode();
	}
	
	public static final Creator<YunPhotoDirectory> CREATOR = new Creator<YunPhotoDirectory>() {

		@Override
		public YunPhotoDirectory createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor and sets the private fields directly,
			// which the nested class is allowed to do.
			YunPhotoDirectory dir = new YunPhotoDirectory();
			dir.dirName = source.readString();
			dir.photoNum = source.readInt();
			dir.dirPath = source.readString();
			dir.firstPhotoPath = source.readString();
			return dir;
		}

		@Override
		public YunPhotoDirectory[] newArray(int size) {
			return null;
		}
	};

	/**
	 * Paths containing DCIM/Camera sort before the other folders; within each group folders sort
	 * by dirName.
	 */
	@Override
	public int compareTo(YunPhotoDirectory another) {
		
		// The camera directory is always sorted first
		boolean camera = dirPath.contains("DCIM/Camera");
		if (camera != another.dirPath.contains("DCIM/Camera")) {
			return camera ? -1 : 1;
		}
		// String.compareTo is case-sensitive: "Zoo" sorts before "apple" because uppercase code
		// units are smaller.
		return dirName.compareTo(another.dirName);
	}
}
