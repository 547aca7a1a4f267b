/*
 * List of Sample records built on DataList, with Parcel support through Datas and a lookup by
 * sample id.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;
import com.example.mytools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleInfoList extends DataList<Sample> implements Serializable,
		Parcelable
{

	private static final long serialVersionUID = -6699232411108922451L;

	public SampleInfoList()
	{
	}

	@Override
	public Sample newInstance()
	{
		return new Sample();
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

	private SampleInfoList(Parcel in)
	{
		// readTypedList fills the list it is given, so Datas must exist before the call. Each
		// element is built by Sample.CREATOR.
		Datas = new ArrayList<Sample>();
		in.readTypedList(Datas, Sample.CREATOR);
	}

	public static final Parcelable.Creator<SampleInfoList> CREATOR = new Parcelable.Creator<SampleInfoList>()
	{
		public SampleInfoList createFromParcel(Parcel source)
		{
			return new SampleInfoList(source);
		}

		public SampleInfoList[] newArray(int size)
		{
			return new SampleInfoList[size];
		}
	};

	/**
	 * Linear scan that returns the first Sample whose id matches guid under
	 * StringUtils.equalsIgnoreCase, or null when none does. If two items share an id, the earlier
	 * one wins.
	 */
	public Sample find(String guid)
	{
		for (Sample item : Datas)
			if (StringUtils.equalsIgnoreCase(item.getSampleId(), guid))
				return item;
		return null;
	}
}
