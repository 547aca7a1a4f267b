/*
 * Holds one photo row as plain fields with getters and setters, and flattens itself into an
 * Android Parcel so it can travel in an Intent or Bundle. writeToParcel writes the ten strings,
 * the two doubles, the five ints and then the thumbnail, and CREATOR.createFromParcel reads them
 * back in exactly that sequence. The two lists must be kept in step: a Parcel carries no field
 * names, so a field added to one side alone shifts every value read after it.
 */
package com.example.sqliteDb;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local photo record (table ImageInfo). Flag 1 marks the "take photo" tile of a grid, which is no
 * photo; Thumbnail and Distance are for display only.
 */
public class ImageInfo implements Parcelable {
	/**
	 * Text columns; any of them may be null, and Parcel.writeString and readString carry a null
	 * through as null.
	 */
	private String Guid, DataGuid, ImagePath, MaterialType, PosAddress, PosTime, TakeTime, TakePerson, Md5, Work;
	/**
	 * Coordinates from the location fix; 0 when never set.
	 */
	private double Latitude, Longitude;
	/**
	 * Flag and Distance are never read by ImageInfoManager.select, so records loaded from the
	 * database keep them at 0.
	 */
	private int Type, IsSend, Sequence, Flag, Distance;
	/**
	 * Not stored in the database; only the Parcel carries it.
	 */
	private Bitmap Thumbnail;

	public ImageInfo() {
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String v) {
		Guid = v;
	}

	public String getDataGuid() {
		return DataGuid;
	}

	public void setDataGuid(String v) {
		DataGuid = v;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String v) {
		ImagePath = v;
	}

	public String getMaterialType() {
		return MaterialType;
	}

	public void setMaterialType(String v) {
		MaterialType = v;
	}

	public String getPosAddress() {
		return PosAddress;
	}

	public void setPosAddress(String v) {
		PosAddress = v;
	}

	public String getPosTime() {
		return PosTime;
	}

	public void setPosTime(String v) {
		PosTime = v;
	}

	public String getTakeTime() {
		return TakeTime;
	}

	public void setTakeTime(String v) {
		TakeTime = v;
	}

	public String getTakePerson() {
		return TakePerson;
	}

	public void setTakePerson(String v) {
		TakePerson = v;
	}

	public String getMd5() {
		return Md5;
	}

	public void setMd5(String v) {
		Md5 = v;
	}

	public String getWork() {
		return Work;
	}

	public void setWork(String v) {
		Work = v;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double v) {
		Latitude = v;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double v) {
		Longitude = v;
	}

	public int getType() {
		return Type;
	}

	public void setType(int v) {
		Type = v;
	}

	public int getIsSend() {
		return IsSend;
	}

	public void setIsSend(int v) {
		IsSend = v;
	}

	public int getSequence() {
		return Sequence;
	}

	public void setSequence(int v) {
		Sequence = v;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int v) {
		Flag = v;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int v) {
		Distance = v;
	}

	public Bitmap getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(Bitmap v) {
		Thumbnail = v;
	}

	/**
	 * No file descriptors are written, so there are no special contents to report.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel d, int flags) {
		// Strings go first, in the same order createFromParcel reads them.
		for (String s : new String[] { Guid, DataGuid, ImagePath, MaterialType, PosAddress, PosTime, TakeTime,
				TakePerson, Md5, Work }) {
			d.writeString(s);
		}
		d.writeDouble(Latitude);
		d.writeDouble(Longitude);
		// Then Type, IsSend, Sequence, Flag and Distance, again matching the read order.
		for (int i : new int[] { Type, IsSend, Sequence, Flag, Distance }) {
			d.writeInt(i);
		}
		// A null Thumbnail is written as a null marker and comes back as null.
		d.writeParcelable(Thumbnail, flags);
	}

	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
		public ImageInfo createFromParcel(Parcel s) {
			ImageInfo i = new ImageInfo();
			i.Guid = s.readString();
			i.DataGuid = s.readString();
			i.ImagePath = s.readString();
			i.MaterialType = s.readString();
			i.PosAddress = s.readString();
			i.PosTime = s.readString();
			i.TakeTime = s.readString();
			i.TakePerson = s.readString();
			i.Md5 = s.readString();
			i.Work = s.readString();
			i.Latitude = s.readDouble();
			i.Longitude = s.readDouble();
			i.Type = s.readInt();
			i.IsSend = s.readInt();
			i.Sequence = s.readInt();
			i.Flag = s.readInt();
			i.Distance = s.readInt();
			// Bitmap's class loader lets the framework find the Bitmap creator while unparcelling.
			i.Thumbnail = s.readParcelable(Bitmap.class.getClassLoader());
			return i;
		}

		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};
}
