/*
 * Represents one item in a tree: each LeakNode carries text fields plus a LeakNodeList of child
 * nodes, which in turn holds further LeakNode objects. It can be built from XML through
 * XMLDecodeProperty, or passed between Android components as a Parcelable. For the Parcelable
 * path, writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order. CategoryGuid and CategoryName travel only through setters and the parcel; no XML element
 * sets them.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 漏项
 * 
 */
public class LeakNode extends DataPacket implements Serializable,Parcelable
{
	private static final long serialVersionUID = -63245108554232451L;

	@Override
	public String GetRootName()
	{
		return "LeakNodeInfo";
	}
	
	public LeakNode()
	{
        // Text fields start empty and Nodes starts as an empty list. Elements missing from the XML
        // therefore leave "" rather than null, and a Nodes element has a list to decode into.
        // CategoryGuid and CategoryName still start null.
        Guid = "";
        Name = "";
        Description = "";
        PicDescription = "";
        
		Nodes = new LeakNodeList();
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
	
	private String Description;
	
	public String getDescription()
	{
		return Description;
	}
	
	public void setDescription(String description)
	{
		this.Description = description;
	}
	
	private String PicDescription;
	
	public String getPicDescription()
	{
		return PicDescription;
	}
	
	public void setPicDescription(String picDescription)
	{
		this.PicDescription = picDescription;
	}
	
	private LeakNodeList Nodes;
	
	public LeakNodeList getNodes()
	{
		return Nodes;
	}
	
	public void setNodes(LeakNodeList nodes)
	{
		this.Nodes = nodes;
	}
	
	private String CategoryGuid;
    
    public String getCategoryGuid()
    {
        return CategoryGuid;
    }
    
    public void setCategoryGuid(String categoryGuid)
    {
        this.CategoryGuid = categoryGuid;
    }
    
    private String CategoryName;
    
    public String getCategoryName()
    {
        return CategoryName;
    }
    
    public void setCategoryName(String categoryName)
    {
        this.CategoryName = categoryName;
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
		else if ("Description".equals(nodeName))
		{
			Description = parser.nextText();
		}
		else if ("PicDescription".equals(nodeName))
		{
			PicDescription = parser.nextText();
		}
		else if ("Nodes".equals(nodeName))
		{
			// Decoding descends into the child list under the Nodes element, so a nested XML tree
			// becomes nested LeakNode objects.
			Nodes.XMLDecode(parser, "Nodes");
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
        dest.writeString(Description);
        dest.writeString(PicDescription);
        dest.writeString(CategoryGuid);
        dest.writeString(CategoryName);
        // Flags are passed as 0. A Nodes set to null is written as a null marker, which
        // readParcelable turns back into null.
        dest.writeParcelable(Nodes, 0);
    }
    
    private LeakNode(Parcel source)
    {
        Guid = source.readString();
        Name = source.readString();
        Description = source.readString();
        PicDescription = source.readString();
        CategoryGuid = source.readString();
        CategoryName = source.readString();
        // The class loader lets readParcelable find LeakNodeList.CREATOR, which runs the child
        // list's reader and so reads each child LeakNode in turn.
        Nodes = source.readParcelable(LeakNodeList.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<LeakNode> CREATOR = new Parcelable.Creator<LeakNode>()
    {
        @Override
        public LeakNode createFromParcel(Parcel source)
        {
            return new LeakNode(source);
        }

        @Override
        public LeakNode[] newArray(int size)
        {
            return new LeakNode[size];
        }
    };
}
