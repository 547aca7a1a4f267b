/*
 * Models one bid project decoded from a BidProject XML element, including a nested
 * ChildProjectInfoList under BidProjects, and passes it between Android components as a
 * Parcelable. Some XML tag names differ from the field names: Code fills Id, Name fills
 * ProjectName, Counts fills UnWitnessedSamplsCount and ChildCount fills ChildprojectCount. The
 * parcel is written and read in one fixed order: six strings, two ints, then the nested list. Both
 * sides must change together.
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
 * 招标项目
 */
public class ProjectInfo extends DataPacket implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410197922443L;

    public ProjectInfo() {

    }

    // #region Id

    private String Id = "";

    public String getId() {
        return Id;
    }

    public void setId(String value) {
        Id = value;
    }

    // #endregion

    // #region ProjectType

    private String ProjectType = "";

    public String getProjectType() {
        return ProjectType;
    }

    public void setProjectType(String value) {
        ProjectType = value;
    }

    // #endregion

    // #region ProjectName

    private String ProjectName = "";

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String value) {
        ProjectName = value;
    }

    // #endregion

    // #region Type

    private String Type = "";

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        Type = value;
    }

    // #endregion

    // #region Roles

    private String Roles = "";

    public String getRoles() {
        return Roles;
    }

    public void setRoles(String value) {
        Roles = value;
    }

    // #endregion

    // #region ChildProjectCount

    private int ChildprojectCount = 0;

    public int getChildProjectCount() {
        return ChildprojectCount;
    }

    public void setChildProjectCount(int value) {
        ChildprojectCount = value;
    }

    // #endregion

    // #region UnWitnessedSamplsCount

    private int UnWitnessedSamplsCount = 0;

    public int getUnWitnessedSamplsCount() {
        return UnWitnessedSamplsCount;
    }

    public void setUnWitnessedSamplsCount(int value) {
        UnWitnessedSamplsCount = value;
    }

    // #endregion

    // #region BaiduPoint

    /**
     * 为百度地图坐标点
     */
    private String BaiduPoint = "";

    public void setBaiduPoint(String value) {
        BaiduPoint = value;
    }

    public String getBaiduPoint() {
        return BaiduPoint;
    }

    // #endregion

    // #region BidProjects

    private ChildProjectInfoList BidProjects = new ChildProjectInfoList();

    public void setBidProjects(ChildProjectInfoList value) {
        BidProjects = value;
    }

    public ChildProjectInfoList getBidProjects() {
        return BidProjects;
    }

    // #endregion

    @Override
    public String GetRootName() {
        return "BidProject";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.example.entitybase.DataPacket#XMLDecodeProperty(org.xmlpull.v1.XmlPullParser
     * , java.lang.String)
     */
    @Override
    public void XMLDecodeProperty(XmlPullParser xpp, String name)
            throws XmlPullParserException, IOException {
        // Tags not matched below are skipped, leaving the defaults: "" for strings, 0 for counts
        // and an empty list for BidProjects.
        if ("Code".equals(name)) {
            Id = xpp.nextText();
        } else if ("Name".equals(name)) {
            ProjectName = xpp.nextText();
        } else if ("Type".equals(name)) {
            Type = xpp.nextText();
        } else if ("Roles".equals(name)) {
            Roles = xpp.nextText();
        } else if ("BaiduPoint".equals(name)) {
            BaiduPoint = xpp.nextText();
        } else if ("ProjectType".equals(name)) {
            ProjectType = xpp.nextText();
        } else if ("Counts".equals(name)) {
            // Blank Counts text keeps the previous count. Text "12" sets the field to 12, while
            // text such as "12a" makes Integer.parseInt throw NumberFormatException.
            String c = xpp.nextText();
            if (c != null && !c.trim().isEmpty())
                UnWitnessedSamplsCount = Integer.parseInt(c);
        } else if ("ChildCount".equals(name)) {
            // Same rule as Counts: blank text keeps the old value, and non-numeric text throws.
            String c = xpp.nextText();
            if (c != null && !c.trim().isEmpty())
                ChildprojectCount = Integer.parseInt(c);
        } else if ("BidProjects".equals(name)) {
            // Decoded in place into the existing list, which must not be null. It is non-null by
            // default, but setBidProjects can replace it.
            BidProjects.XMLDecode(xpp, "BidProjects");
        }
    }

    // 添加Parcelable支持
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is Id, ProjectName, Type, Roles, BaiduPoint, ProjectType, then
        // ChildprojectCount and UnWitnessedSamplsCount, then BidProjects. createFromParcel reads
        // the same sequence.
        dest.writeString(Id);
        dest.writeString(ProjectName);
        dest.writeString(Type);
        dest.writeString(Roles);
        dest.writeString(BaiduPoint);
        dest.writeString(ProjectType);

        dest.writeInt(ChildprojectCount);
        dest.writeInt(UnWitnessedSamplsCount);

        // writeParcelable stores the list's class name along with its data, so readParcelable can
        // find the matching creator on the other side.
        dest.writeParcelable(BidProjects, 0);
    }

    public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
        public ProjectInfo createFromParcel(Parcel source) {
            // Uses the public constructor, then assigns each field directly in exactly the order
            // writeToParcel wrote them.
            ProjectInfo pb = new ProjectInfo();

            pb.Id = source.readString();
            pb.ProjectName = source.readString();
            pb.Type = source.readString();
            pb.Roles = source.readString();
            pb.BaiduPoint = source.readString();
            pb.ProjectType = source.readString();

            pb.ChildprojectCount = source.readInt();
            pb.UnWitnessedSamplsCount = source.readInt();

            // The class loader of ChildProjectInfoList lets the Parcel resolve the nested type by
            // the class name that writeParcelable stored.
            pb.BidProjects = source.readParcelable(ChildProjectInfoList.class.getClassLoader());

            return pb;
        }

        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };
}
