/*
 * Typed list of PicInfo records built on DataList. Its Parcel support writes the backing Datas
 * list as a typed list and rebuilds it with PicInfo.CREATOR.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class PicInfoList extends DataList<PicInfo> implements Serializable, Parcelable
{
	private static final long serialVersionUID = 632108554232451L;

	public PicInfoList()
	{
	}

	/**
	 * Override of DataList's factory. Each call returns a new empty PicInfo.
	 */
	@Override
	public PicInfo newInstance()
	{
		return new PicInfo();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(Datas);
	}

	public static final Parcelable.Creator<PicInfoList> CREATOR = new Parcelable.Creator<PicInfoList>()
	{
		public PicInfoList createFromParcel(Parcel source)
		{
			return new PicInfoList(source);
		}

		public PicInfoList[] newArray(int size)
		{
			return new PicInfoList[size];
		}
	};

	private PicInfoList(Parcel in)
	{
		// readTypedList fills the list it is given, so a fresh ArrayList must exist before the
		// call.
		Datas = new ArrayList<PicInfo>();
		in.readTypedList(Datas, PicInfo.CREATOR);
	}
}
