/*
 * Leak-prevention record exchanged with the server as XML and passed between components as a
 * Parcelable. XMLDecodeProperty fills the scalar fields and the nested picture and operation lists
 * from the child elements of a LeakData root. XMLEncode sends back only the identifiers and user
 * inputs. writeToParcel and the private Parcel constructor must keep exactly the same field order.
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
 * 渗漏防治记录
 * 
 */
public class LeakData extends DataPacket implements Serializable,Parcelable
{
	/**
	 * Fixed, so Java serialization streams stay compatible across recompiles until this number is
	 * changed.
	 */
	private static final long serialVersionUID = -63241055442232451L;

	@Override
	public String GetRootName()
	{
		return "LeakData";
	}

	/**
	 * All strings start empty rather than null, so a new record can be encoded and parcelled as it
	 * is.
	 */
	private String Guid = "", ProjectGuid = "", ProjectName = "", CategoryGuid = "", CategoryName = "",
			NodeGuid = "", NodeName = "", MetDescription = "", PicDescription = "", WorkDate = "",
			BuildingNo = "", Floor = "", Axis = "", Description = "", StepName = "", OptTitle = "";
	/**
	 * Defaults to 0, which the getOptAct rule treats as view-only until the server sends a value.
	 */
	private int OptAct;
	private boolean IsAdd, IsSave;
	/**
	 * Both nested lists start empty, so getPics and getOpers return a list on a record built
	 * locally.
	 */
	private PicInfoList Pics = new PicInfoList();
	private LeakOperInfoList Opers = new LeakOperInfoList();

	public LeakData()
	{
	}

	public String getGuid() { return Guid; }
	public void setGuid(String value) { Guid = value; }
	public void setProjectGuid(String value) { ProjectGuid = value; }
	public String getProjectName() { return ProjectName; }
	public void setProjectName(String value) { ProjectName = value; }
	public void setCategoryGuid(String value) { CategoryGuid = value; }
	public String getCategoryName() { return CategoryName; }
	public void setCategoryName(String value) { CategoryName = value; }
	public void setNodeGuid(String value) { NodeGuid = value; }
	public String getNodeName() { return NodeName; }
	public void setNodeName(String value) { NodeName = value; }
	public String getMetDescription() { return MetDescription; }
	public void setMetDescription(String value) { MetDescription = value; }
	public String getPicDescription() { return PicDescription; }
	public void setPicDescription(String value) { PicDescription = value; }
	public String getWorkDate() { return WorkDate; }
	public void setWorkDate(String value) { WorkDate = value; }
	public String getBuildingNo() { return BuildingNo; }
	public void setBuildingNo(String value) { BuildingNo = value; }
	public String getFloor() { return Floor; }
	public void setFloor(String value) { Floor = value; }
	public String getAxis() { return Axis; }
	public void setAxis(String value) { Axis = value; }
	public String getDescription() { return Description; }
	public void setDescription(String value) { Description = value; }
	public String getStepName() { return StepName; }
	public String getOptTitle() { return OptTitle; }
	/** 1 编辑，2 审核，其他 查看 */
	public int getOptAct() { return OptAct; }
	public boolean getIsAdd() { return IsAdd; }
	public void setIsAdd(boolean value) { IsAdd = value; }
	public boolean isIsSave() { return IsSave; }
	public void setIsSave(boolean value) { IsSave = value; }
	public PicInfoList getPics() { return Pics; }
	public void setPics(PicInfoList value) { Pics = value; }
	public LeakOperInfoList getOpers() { return Opers; }

	/**
	 * 提交的字段；图片另行上传，名称由服务器按编号给出
	 */
	@Override
	public void XMLEncode(StringBuffer result)
	{
		// Names, descriptive text, StepName, OptTitle, OptAct, IsSave, Pics and Opers are not
		// sent. Only the ids, the user-entered fields and IsAdd go out, in this order.
		WriteXMLValue(result, "Guid", Guid);
		WriteXMLValue(result, "ProjectGuid", ProjectGuid);
		WriteXMLValue(result, "CategoryGuid", CategoryGuid);
		WriteXMLValue(result, "NodeGuid", NodeGuid);
		WriteXMLValue(result, "WorkDate", WorkDate);
		WriteXMLValue(result, "BuildingNo", BuildingNo);
		WriteXMLValue(result, "Floor", Floor);
		WriteXMLValue(result, "Axis", Axis);
		WriteXMLValue(result, "Description", Description);
		WriteXMLValue(result, "IsAdd", IsAdd);
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
	{
		// Each branch consumes its own element: leaves through nextText, and the nested lists
		// through their own XMLDecode over their subtree. Names not listed here are not read by
		// this method.
		if ("Pics".equals(nodeName))
			Pics.XMLDecode(parser, "Pics");
		else if ("Opers".equals(nodeName))
			Opers.XMLDecode(parser, "Opers");
		else if ("OptAct".equals(nodeName))
		{
			String str = parser.nextText();
			// Blank or missing text leaves OptAct unchanged. Non-numeric text throws
			// NumberFormatException out of the decode.
			if (str != null && !str.trim().isEmpty())
				OptAct = Integer.parseInt(str.trim());
		}
		else if ("Guid".equals(nodeName)) Guid = parser.nextText();
		else if ("ProjectGuid".equals(nodeName)) ProjectGuid = parser.nextText();
		else if ("ProjectName".equals(nodeName)) ProjectName = parser.nextText();
		else if ("CategoryGuid".equals(nodeName)) CategoryGuid = parser.nextText();
		else if ("CategoryName".equals(nodeName)) CategoryName = parser.nextText();
		else if ("NodeGuid".equals(nodeName)) NodeGuid = parser.nextText();
		else if ("NodeName".equals(nodeName)) NodeName = parser.nextText();
		else if ("MetDescription".equals(nodeName)) MetDescription = parser.nextText();
		else if ("PicDescription".equals(nodeName)) PicDescription = parser.nextText();
		else if ("WorkDate".equals(nodeName)) WorkDate = parser.nextText();
		else if ("BuildingNo".equals(nodeName)) BuildingNo = parser.nextText();
		else if ("Floor".equals(nodeName)) Floor = parser.nextText();
		else if ("Axis".equals(nodeName)) Axis = parser.nextText();
		else if ("Description".equals(nodeName)) Description = parser.nextText();
		else if ("StepName".equals(nodeName)) StepName = parser.nextText();
		else if ("OptTitle".equals(nodeName)) OptTitle = parser.nextText();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// 与下面的读取顺序一致
		dest.writeStringArray(new String[] { Guid, ProjectGuid, ProjectName, CategoryGuid, CategoryName,
				NodeGuid, NodeName, MetDescription, PicDescription, WorkDate, BuildingNo, Floor, Axis,
				Description, StepName, OptTitle });
		// Booleans travel as ints 1 and 0, and the constructor treats only 1 as true.
		dest.writeInt(OptAct);
		dest.writeInt(IsAdd ? 1 : 0);
		dest.writeInt(IsSave ? 1 : 0);
		// writeParcelable records each list's class name, which readParcelable uses together with
		// the class loaders passed in the constructor.
		dest.writeParcelable(Pics, 0);
		dest.writeParcelable(Opers, 0);
	}

	private LeakData(Parcel source)
	{
		// Slots 0 to 15 must match the array written in writeToParcel. For example, s[9] is
		// WorkDate only because WorkDate is the tenth entry there, so a new field has to be added
		// at the same position in both places.
		String[] s = source.createStringArray();
		Guid = s[0]; ProjectGuid = s[1]; ProjectName = s[2]; CategoryGuid = s[3]; CategoryName = s[4];
		NodeGuid = s[5]; NodeName = s[6]; MetDescription = s[7]; PicDescription = s[8]; WorkDate = s[9];
		BuildingNo = s[10]; Floor = s[11]; Axis = s[12]; Description = s[13]; StepName = s[14]; OptTitle = s[15];
		OptAct = source.readInt();
		IsAdd = source.readInt() == 1;
		IsSave = source.readInt() == 1;
		// The class loaders of the list classes let readParcelable find their CREATOR fields.
		Pics = source.readParcelable(PicInfoList.class.getClassLoader());
		Opers = source.readParcelable(LeakOperInfoList.class.getClassLoader());
	}

	public static final Parcelable.Creator<LeakData> CREATOR = new Parcelable.Creator<LeakData>()
	{
		@Override
		public LeakData createFromParcel(Parcel source)
		{
			return new LeakData(source);
		}

		@Override
		public LeakData[] newArray(int size)
		{
			return new LeakData[size];
		}
	};
}
