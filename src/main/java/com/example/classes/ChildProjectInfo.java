/*
 * Holds one child bid project read from XML under the ChildBidProject root: code, name, type,
 * roles, points, project type and a count. XMLDecodeProperty sets each field from the child
 * element of the same name, and the Parcelable creator and writeToParcel copy all seven fields in
 * one fixed order, six strings and then the int.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChildProjectInfo extends DataPacket implements Serializable,
		Parcelable{

	private static final long serialVersionUID = -6289222410197322443L;

	private String ChildCode = "";

	public String getChildProjectType() {
		return ChildProjectType;
	}

	public void setChildProjectType(String childProjectType) {
		ChildProjectType = childProjectType;
	}

	private String ChildName = "";

	private String ChildType = "";
	
	private String ChildRoles = "";
	
	private String ChildPoints = "";
	
	/**
	 * Unlike the other strings it starts as null, so callers must expect null until XML or a
	 * parcel sets it.
	 */
	private String ChildProjectType = null;

	/**
	 * Stays 0 when the ChildCounts element is missing or blank.
	 */
	private int ChildCounts = 0;
	
	public ChildProjectInfo()
	{
		super();
	}
	
	public String getChildCode() {
		return ChildCode;
	}

	public void setChildCode(String childCode) {
		this.ChildCode = childCode;
	}

	public String getChildName() {
		return ChildName;
	}

	public void setChildName(String childName) {
		this.ChildName = childName;
	}

	public String getChildType() {
		return ChildType;
	}

	public void setChildType(String childType) {
		this.ChildType = childType;
	}

	public String getChildRoles() {
		return ChildRoles;
	}

	public void setChildRoles(String childRoles)
	{
		this.ChildRoles = childRoles;
	}
	
	public void setChildPoints(String childPoints) {
	    this.ChildPoints = childPoints;
	}
	public String getChildPoints() {
	    return this.ChildPoints;
	}
	
	public int getChildCounts() {
	    return ChildCounts;
	}

	public void setChildCounts(int v) {
	    this.ChildCounts = v;
	}

	@Override
	public String GetRootName() {
		return "ChildBidProject";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		if("ChildCode".equals(name)){
			this.ChildCode = parser.nextText();
		}else if("ChildName".equals(name)){
			this.ChildName = parser.nextText();
		}else if("ChildType".equals(name)){
			this.ChildType = parser.nextText();
		}else if("ChildRoles".equals(name)){
			this.ChildRoles = parser.nextText();
		}else if("ChildPoints".equals(name)){
			this.ChildPoints = parser.nextText();
		}else if("ChildProjectType".equals(name)){
			this.ChildProjectType = parser.nextText();
		}
		else if("ChildCounts".equals(name)){
		    // Blank text leaves ChildCounts unchanged; other text is parsed as is, and non-numeric
		    // text throws NumberFormatException.
		    String temp = parser.nextText();
		    if(temp != null && !temp.trim().isEmpty()){
		        this.ChildCounts = Integer.parseInt(temp);
		    }
		}	
	}

	public static final Parcelable.Creator<ChildProjectInfo> CREATOR= new Parcelable.Creator<ChildProjectInfo>() {

			@Override
			public ChildProjectInfo createFromParcel(Parcel source) {
				// Fields are read in the exact order writeToParcel writes them; adding or moving a
				// field means changing both together, or values shift into the wrong fields.
				ChildProjectInfo childProjectInfo = new ChildProjectInfo();
				childProjectInfo.ChildCode = source.readString();
				childProjectInfo.ChildName = source.readString();
				childProjectInfo.ChildType = source.readString();
				childProjectInfo.ChildRoles = source.readString();
				childProjectInfo.ChildPoints = source.readString();
				childProjectInfo.ChildProjectType = source.readString();
				childProjectInfo.ChildCounts = source.readInt();
				return childProjectInfo;
			}
	
			@Override
			public ChildProjectInfo[] newArray(int size) {
				return new ChildProjectInfo[size];
			}
	
	};
	public int describeContents() {
        return 0;
    }
	
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel.writeString accepts null, so a null ChildProjectType is written and read back as
		// null.
		dest.writeString(this.ChildCode);
		dest.writeString(this.ChildName);
		dest.writeString(this.ChildType);
		dest.writeString(this.ChildRoles);
		dest.writeString(this.ChildPoints);
		dest.writeString(this.ChildProjectType);
		dest.writeInt(this.ChildCounts);
	}
}
