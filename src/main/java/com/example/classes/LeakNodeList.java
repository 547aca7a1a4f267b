/*
 * Holds a list of LeakNode objects built on DataList, used as the Nodes of a LeakNode and the Data
 * of a LeakNodeResult. It writes and reads its items as a typed list, relying on LeakNode.CREATOR
 * for each element.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 漏项集合
 * 
 */
public class LeakNodeList extends DataList<LeakNode> implements Serializable,Parcelable
{
	private static final long serialVersionUID = -62822410199923450L;

	@Override
	public LeakNode newInstance()
	{
		return new LeakNode();
	}

    public LeakNodeList()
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
    
    private LeakNodeList(Parcel in)
    {
        // A new ArrayList is needed because readTypedList fills the list it is given. Entries come
        // back in the order writeTypedList wrote them.
        Datas = new ArrayList<LeakNode>();
        in.readTypedList(Datas, LeakNode.CREATOR);
    }
    
    // Needed by Parcel.readParcelable when a LeakNode is read back
    public static final Parcelable.Creator<LeakNodeList> CREATOR = new Parcelable.Creator<LeakNodeList>()
    {
        @Override
        public LeakNodeList createFromParcel(Parcel source)
        {
            return new LeakNodeList(source);
        }

        @Override
        public LeakNodeList[] newArray(int size)
        {
            return new LeakNodeList[size];
        }
    };
}
