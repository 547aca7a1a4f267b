/*
 * A parcelable list of SampleToken. newInstance supplies empty items to the base list, and CREATOR
 * rebuilds a list from the typed items that DataItemList.writeToParcel wrote.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataItemList;

/**
 * 样品列表
 */
public class SampleTokenList extends DataItemList<SampleToken> {

	private static final long serialVersionUID = 3477L;

	@Override
	public SampleToken newInstance() {
		return new SampleToken();
	}

	public static final Parcelable.Creator<SampleTokenList> CREATOR = new Parcelable.Creator<SampleTokenList>() {
		public SampleTokenList createFromParcel(Parcel source) {
			SampleTokenList list = new SampleTokenList();
			// Uses SampleToken.CREATOR, so the item layout must match SampleToken.writeToParcel.
			list.readItems(source, SampleToken.CREATOR);
			return list;
		}

		public SampleTokenList[] newArray(int size) {
			return new SampleTokenList[size];
		}
	};
}
