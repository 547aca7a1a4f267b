/*
 * A parcelable list of Tip. newInstance supplies empty items to the base, and CREATOR rebuilds the
 * list through readItems with Tip.CREATOR, which matches Tip's parcel layout.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器配置项列表
 */
public class TipList extends DataItemList<Tip> {

	private static final long serialVersionUID = 2742L;

	public TipList() {
	}

	@Override
	public Tip newInstance() {
		return new Tip();
	}

	public static final Parcelable.Creator<TipList> CREATOR = new Parcelable.Creator<TipList>() {
		public TipList createFromParcel(Parcel source) {
			TipList list = new TipList();
			list.readItems(source, Tip.CREATOR);
			return list;
		}

		public TipList[] newArray(int size) {
			return new TipList[size];
		}
	};
}
