/*
 * Holds a DataList of LeakOperInfo entries that can also pass through a Parcel. writeToParcel
 * stores the entries as a typed list. The private Parcel constructor rebuilds them in order into a
 * new ArrayList, using LeakOperInfo.CREATOR.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 漏项操作信息集合
 * 
 */
public class LeakOperInfoList extends DataList<LeakOperInfo> implements Serializable,Parcelable
{
	private static final long serialVersionUID = 6321085542323651L;
	
	@Override
	public LeakOperInfo newInstance()
	{
		// Gives a LeakOperInfo whose fields are empty strings rather than nulls.
		return new LeakOperInfo();
	}

    public LeakOperInfoList()
    {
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
    
    private LeakOperInfoList(Parcel in)
    {
        Datas = new ArrayList<LeakOperInfo>();
        in.readTypedList(Datas, LeakOperInfo.CREATOR);
    }
    
    /**
     * Parcel uses this creator to rebuild the whole list from its typed-list form.
     */
    public static final Parcelable.Creator<LeakOperInfoList> CREATOR = new Parcelable.Creator<LeakOperInfoList>()
    {
        @Override
        public LeakOperInfoList createFromParcel(Parcel source)
        {
            return new LeakOperInfoList(source);
        }

        @Override
        public LeakOperInfoList[] newArray(int size)
        {
            return new LeakOperInfoList[size];
        }
    };
}
