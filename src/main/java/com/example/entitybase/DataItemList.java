/*
 * Base for lists whose items are both DataPackets and Parcelable. writeToParcel writes the Datas
 * list as a typed list, and readItems fills it back; subclass CREATORs call readItems with the
 * item's own creator.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 可序列化(Parcelable)的数据列表，子类提供 CREATOR 并用 readItems 读回
 */
public abstract class DataItemList<T extends DataPacket & Parcelable> extends DataList<T> implements Serializable, Parcelable {

	private static final long serialVersionUID = 3461L;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Datas);
	}

	protected void readItems(Parcel source, Parcelable.Creator<T> creator) {
		source.readTypedList(Datas, creator);
	}
}
