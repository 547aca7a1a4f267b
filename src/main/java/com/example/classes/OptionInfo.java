/*
 * Represents one selectable option with a guid, a display name, an element guid, a foreign key and
 * an order number. XMLDecodeProperty fills these from child elements. writeToParcel and the
 * private Parcel constructor copy them across a Parcel. OptionInfoList groups these objects and
 * looks them up by name or by foreign key.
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
 * 选项
 * 
 */
public class OptionInfo extends DataPacket implements Serializable,Parcelable
{

	private static final long serialVersionUID = -6289198922451L;
	
	public OptionInfo()
	{
		// Strings default to "" and the order to 0. The OptionInfoList lookups that call
		// getName().equals or check the foreign key therefore work even when the XML leaves an
		// element out.
		_guid = "";
		_name = "";
		_elementGuid = "";
        _foreignKey = "";
        _orderId = 0;
	}
	
	private String _guid;

	public String getGuid()
	{
		return _guid;
	}

	public void setGuid(String Guid)
	{
		this._guid = Guid;
	}

	private String _name;

	public String getName()
	{
		return _name;
	}

	public void setName(String Name)
	{
		this._name = Name;
	}

	private String _elementGuid;

	public String getElementGuid()
	{
		return _elementGuid;
	}

	public void setElementGuid(String ElementGuid)
	{
		this._elementGuid = ElementGuid;
	}
	
	private int _orderId;
	
	public int getOrderId()
	{
	    return _orderId;
	}
	
	public void setOrderId(int OrderId)
	{
	    this._orderId = OrderId;
	}
	
    private String _foreignKey;
    
    public String getForeignKey()
    {
        return _foreignKey;
    }
    
    public void setForeignKey(String ForeignKey)
    {
        this._foreignKey = ForeignKey;
    }

	@Override
	public String GetRootName()
	{
		return "Options";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
	{
		if ("Guid".equals(nodeName))
		{
			_guid = parser.nextText();
		}
		else if ("Name".equals(nodeName))
		{
			_name = parser.nextText();
		}
		else if ("Fkey".equals(nodeName) ||
		         "ForeignKey".equals(nodeName))
		{
			_foreignKey = parser.nextText();
		}
		else if ("ElementGuid".equals(nodeName))
		{
			_elementGuid = parser.nextText();
		}
		else if ("OrderId".equals(nodeName))
		{
		    String v = parser.nextText();
		    // Empty text keeps the current order, 0 by default. Text such as "2" sets 2, while
		    // non-numeric text makes Integer.parseInt throw NumberFormatException.
		    if(!StringUtils.isNullOrEmpty(v))
		    {
		        _orderId = Integer.parseInt(v);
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
        // Four strings and the order, in the same order the Parcel constructor reads them back.
        dest.writeString(_guid);
        dest.writeString(_name);
        dest.writeString(_elementGuid);
        dest.writeString(_foreignKey);
        dest.writeInt(_orderId);
    }
    
    private OptionInfo(Parcel source)
    {
        // Fields are taken straight from the Parcel, so the empty-string defaults of the public
        // constructor do not apply here.
        _guid = source.readString();
        _name = source.readString();
        _elementGuid = source.readString();
        _foreignKey = source.readString();
        _orderId = source.readInt();
    }
    
    public static final Parcelable.Creator<OptionInfo> CREATOR = new Creator<OptionInfo>()
    {
        @Override
        public OptionInfo[] newArray(int size)
        {
            return new OptionInfo[size];
        }
        
        @Override
        public OptionInfo createFromParcel(Parcel source)
        {
            return new OptionInfo(source);
        }
    };
}
