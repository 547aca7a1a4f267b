/*
 * Holds one supplier entry, a Guid and a Name, together with Page and Total counts received
 * alongside it. XMLDecodeProperty fills these four fields from child elements of the same names
 * and turns Page and Total into ints. The Parcelable side writes and reads them as two strings
 * followed by two ints.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;
import com.example.mytools.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 供应商信息
 * 
 */
public class MatSupplier extends DataPacket implements Serializable,Parcelable
{
	private static final long serialVersionUID = 1907191686456674245L;

	@Override
	public String GetRootName()
	{
		return "MatSupplier";
	}
	
	private String Guid;
	
	public String getGuid()
	{
		return Guid;
	}
	
	public void setGuid(String guid)
	{
		this.Guid = guid;
	}
	
	private String Name;
	
	public String getName()
	{
		return Name;
	}
	
	public void setName(String name)
	{
		this.Name = name;
	}
	
	private int Page;
	
	public int getPage()
	{
		return Page;
	}
	
	public void setPage(int page)
	{
		this.Page = page;
	}
	
	private int Total;
	
	public int getTotal()
	{
		return Total;
	}
	
	public void setTotal(int total)
	{
		this.Total = total;
	}

	/**
	 * Sets nothing, so Guid and Name stay null and Page and Total stay 0 until decoded or set.
	 */
	public MatSupplier()
	{
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
	{
		if ("Guid".equals(nodeName))
		{
			Guid = parser.nextText();
		}
		else if ("Name".equals(nodeName))
		{
			Name = parser.nextText();
		}
		else if ("Page".equals(nodeName))
		{
		    String page = parser.nextText();
		    // Empty text leaves Page unchanged, so a missing value reads as 0 on a new object.
		    // Text such as "3" gives 3, while non-numeric text makes Integer.parseInt throw
		    // NumberFormatException.
		    if (!StringUtils.isNullOrEmpty(page))
		    {
		        Page = Integer.parseInt(page);
		    }
		}
		else if ("Total".equals(nodeName))
		{
		    String total = parser.nextText();
            if (!StringUtils.isNullOrEmpty(total))
            {
                Total = Integer.parseInt(total);
            }
		}
	}

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(Guid);
        dest.writeString(Name);
        dest.writeInt(Page);
        dest.writeInt(Total);
    }
    
    private MatSupplier(Parcel source)
    {
        // Reads the two strings and then the two ints, in the order writeToParcel wrote them.
        Guid = source.readString();
        Name = source.readString();
        Page = source.readInt();
        Total = source.readInt();
    }
    
    public static final Parcelable.Creator<MatSupplier> CREATOR = new Parcelable.Creator<MatSupplier>()
    {
        @Override
        public MatSupplier createFromParcel(Parcel source)
        {
            return new MatSupplier(source);
        }

        @Override
        public MatSupplier[] newArray(int size)
        {
            return new MatSupplier[size];
        }
    };
}
