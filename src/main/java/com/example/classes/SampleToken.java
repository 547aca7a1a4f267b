/*
 * Carries one sample of a test unit (its id, title, overdue flag and overdue days) and moves it
 * between Android components as a Parcel. writeToParcel and CREATOR.createFromParcel must handle
 * the four fields in the same order: two strings, then two ints. GetRootName gives the root name
 * "SampleToken" that the DataPacket base asks for.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.Serializable;

/**
 * 试验单元中的一个样品：编号、名称、是否超期及超期时长
 */
public class SampleToken extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = 3476L;
	private String guid;
	private String title;
	private int isOverdue;
	private int overdueDay;

	public SampleToken() {
	}

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public int getIsOverdue() {
		return isOverdue;
	}

	public int getOverdueDay() {
		return overdueDay;
	}

	@Override
	public String GetRootName() {
		return "SampleToken";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match createFromParcel, so a new field has to go at the same
	 * position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guid);
		dest.writeString(title);
		dest.writeInt(isOverdue);
		dest.writeInt(overdueDay);
	}

	public static final Parcelable.Creator<SampleToken> CREATOR = new Parcelable.Creator<SampleToken>() {
		public SampleToken createFromParcel(Parcel source) {
			SampleToken t = new SampleToken();
			t.guid = source.readString();
			t.title = source.readString();
			t.isOverdue = source.readInt();
			t.overdueDay = source.readInt();
			return t;
		}

		public SampleToken[] newArray(int size) {
			return new SampleToken[size];
		}
	};
}
