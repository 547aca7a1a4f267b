/*
 * Typed list of ChildProjectInfo that can travel both as Serializable and as a Parcelable. The
 * parcel carries only the Datas list, written with writeTypedList and read back through
 * ChildProjectInfo.CREATOR.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 子项目列表
 */
public class ChildProjectInfoList extends DataList<ChildProjectInfo> implements Serializable, Parcelable {

	private static final long serialVersionUID = -6289222410197322444L;

	@Override
	public ChildProjectInfo newInstance() {
		// Overrides the DataList factory so that new elements are ChildProjectInfo.
		return new ChildProjectInfo();
	}

	public ChildProjectInfoList() {
	}

	private ChildProjectInfoList(Parcel in) {
		// Datas is replaced with a new list first, so readTypedList fills an empty list in the
		// order writeToParcel wrote it.
		Datas = new ArrayList<ChildProjectInfo>();
		in.readTypedList(Datas, ChildProjectInfo.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Datas);
	}

	public static final Parcelable.Creator<ChildProjectInfoList> CREATOR = new Parcelable.Creator<ChildProjectInfoList>() {
		@Override
		public ChildProjectInfoList createFromParcel(Parcel source) {
			return new ChildProjectInfoList(source);
		}

		@Override
		public ChildProjectInfoList[] newArray(int size) {
			return new ChildProjectInfoList[size];
		}
	};
}
