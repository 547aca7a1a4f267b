/*
 * Holds a DataList of OptionInfo items, with lookups over their names and foreign keys. Besides
 * typed-list Parcel support, it gives a position lookup by name, an array of all names in list
 * order, and a filter that returns names whose foreign key matches.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;
import com.example.mytools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选项集合
 * 
 */
public class OptionInfoList extends DataList<OptionInfo> implements Serializable,Parcelable
{
	private static final long serialVersionUID = -6289222410198922450L;

	public OptionInfoList()
	{
	}

	@Override
	public OptionInfo newInstance()
	{
		return new OptionInfo();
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
    
    private OptionInfoList(Parcel in)
    {
        Datas = new ArrayList<OptionInfo>();
        in.readTypedList(Datas, OptionInfo.CREATOR);
    }
    
    public static final Parcelable.Creator<OptionInfoList> CREATOR = new Parcelable.Creator<OptionInfoList>()
    {
        @Override
        public OptionInfoList createFromParcel(Parcel source)
        {
            return new OptionInfoList(source);
        }

        @Override
        public OptionInfoList[] newArray(int size)
        {
            return new OptionInfoList[size];
        }
    };
    
    /**
     * 获取指定名称的索引
     * @param name
     */
    public int getIndex(String name)
    {
        // Scans from the start and stops at the first match. For names [A, B, B], getIndex("B") is
        // 1 and getIndex("C") is -1. An item whose name is null throws NullPointerException.
        int result = -1;
        for(int i=0;i<GetDats().size();i++)
        {
            if(this.get(i).getName().equals(name))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }
    
    public String[] getStringArray()
    {
        // Sized to the item count, so an empty list yields a zero-length array, not null.
        String[] result = new String[GetDats().size()];
        int index = 0;
        for(OptionInfo item : GetDats())
        {
            result[index++] = item.getName();
        }
        
        return result;
    }
    
    public List<String> getList(String foreignKey)
    {
        List<String> result = new ArrayList<String>();
        for(OptionInfo item : GetDats())
        {
            // Items with a null or empty foreign key are skipped, so passing null or "" returns an
            // empty list. For keys [k1, k2, k1] and argument k1, the names of the first and third
            // items are returned.
            if(!StringUtils.isNullOrEmpty(item.getForeignKey()) && item.getForeignKey().equals(foreignKey))
            {
                result.add(item.getName());
            }
        }

        return result;
    }
}
