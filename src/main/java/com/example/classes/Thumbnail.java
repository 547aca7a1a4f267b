/*
 * Holds one local photo entry for a list: its bitmap, a check mark, a state string, a unique name,
 * a distance and an attachment object. getIsSend derives the sent status from the state string
 * alone. Parcelling writes the bitmap, check flag, state, unique name and distance in one fixed
 * order, and createFromParcel reads them back in that same order.
 */
package com.example.classes;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

/**
 * One local photo: its thumbnail, the attachment to upload, its state (unsent or sent) and the distance to the
 * project point in metres.
 */
public class Thumbnail extends DataPacket implements Parcelable {
	private AttachmentInfo Attach = new AttachmentInfo();
	private Bitmap Image;
	private boolean IsCheck;
	private String State = "";
	private String UniqueName = "";
	private int Distance;

	public Thumbnail() {
	}

	public AttachmentInfo getAttach() {
		return Attach;
	}

	public Bitmap getImage() {
		return Image;
	}

	public void setImage(Bitmap image) {
		Image = image;
	}

	public boolean getIsCheck() {
		return IsCheck;
	}

	public void setIsCheck(boolean isCheck) {
		IsCheck = isCheck;
	}

	/**
	 * True only on an exact match with the sent marker; an empty or any other state counts as
	 * unsent.
	 */
	public boolean getIsSend() {
		return "已发送".equals(State);
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getUniqueName() {
		return UniqueName;
	}

	public void setUniqueName(String uniqueName) {
		UniqueName = uniqueName;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(Image, flags);
		// The boolean travels as an int, 1 for checked; createFromParcel maps any other value back
		// to false.
		dest.writeInt(IsCheck ? 1 : 0);
		dest.writeString(State);
		dest.writeString(UniqueName);
		dest.writeInt(Distance);
	}

	public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
		public Thumbnail createFromParcel(Parcel in) {
			Thumbnail t = new Thumbnail();
			// Bitmap's class loader is passed so that the parcelled bitmap can be rebuilt.
			t.Image = in.readParcelable(Bitmap.class.getClassLoader());
			t.IsCheck = in.readInt() == 1;
			t.State = in.readString();
			t.UniqueName = in.readString();
			t.Distance = in.readInt();
			return t;
		}

		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}
	};
}
