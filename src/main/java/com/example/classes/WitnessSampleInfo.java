/*
 * Holds one witness sample record that can be filled from XML, sent through an Android Parcel, or
 * Java-serialized. XMLDecodeProperty receives one element name at a time and stores that element's
 * text in the matching field, ignoring names it does not know. writeToParcel and the private
 * Parcel constructor form a pair that must list the fields in the same order, and CREATOR uses
 * that constructor to rebuild instances. String fields start as empty strings and the two counters
 * as 0, so a field missing from the XML keeps that default.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WitnessSampleInfo extends DataPacket implements Serializable, Parcelable {

	/**
	 * A fixed UID keeps earlier serialized instances readable; changing it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6289222411108922451L;  
	  
    /**
     * Android locates this public static field by the name CREATOR when unparceling, so it must
     * keep that name and type.
     */
    public static final Creator<WitnessSampleInfo> CREATOR = new Creator<WitnessSampleInfo>(){  
  
        @Override  
        public WitnessSampleInfo createFromParcel(Parcel source) {  
            return new WitnessSampleInfo(source);  
        }  
  
        @Override  
        public WitnessSampleInfo[] newArray(int size) {  
            // Returns an array of nulls of the requested length.
            return new WitnessSampleInfo[size];  
        }  
          
    };
	
	private String _Code = "";
	private String _Guid = "";
	private String _CodeType = "";
	private String _MatCate = "";
	private String _SampleName = "";
	private String _ProjectPart = "";
	private String _WitnessDate = "";
	private String _TestUnitGuid = "";
	private String _TestUnitName = "";
	private String _Deadline = "";
	/**
	 * Both counters keep 0 when their XML element is absent or empty.
	 */
	private int _OverdueDay = 0;
	private int _IsOverdue = 0;
	/**
	 * Never read from XML; only setSelected and the Parcel carry it, defaulting to false.
	 */
	private boolean _Selected;
	private String _CreateTime = "";
	private String _LaboratoryGuid = "";
	private String _LaboratoryName = "";	
	
	public String getCode() {
		return _Code;
	}
	public void setCode(final String value) {
		this._Code = value;
	}
	public String getGuid() {
		return _Guid;
	}
	public void setGuid(final String value) {
		this._Guid = value;
	}
	public String getCodeType() {
		return _CodeType;
	}
	public void setCodeType(final String value) {
		this._CodeType = value;
	}
	public String getMatCate() {
		return _MatCate;
	}
	public void setMatCate(String _MatCate) {
		this._MatCate = _MatCate;
	}
	public String getSampleName() {
		return _SampleName;
	}
	public void setSampleName(String _SampleName) {
		this._SampleName = _SampleName;
	}
	public String getProjectPart() {
		return _ProjectPart;
	}
	public void setProjectPart(String _ProjectPart) {
		this._ProjectPart = _ProjectPart;
	}
	public String getWitnessDate() {
		return _WitnessDate;
	}
	public void setWitnessDate(String _WitnessDate) {
		this._WitnessDate = _WitnessDate;
	}	
	public String getTestUnitGuid() {
		return _TestUnitGuid;
	}
	public void setTestUnitGuid(String _TestUnitGuid) {
		this._TestUnitGuid = _TestUnitGuid;
	}
	public String getTestUnitName() {
		return _TestUnitName;
	}
	public void setTestUnitName(String _TestUnitName) {
		this._TestUnitName = _TestUnitName;
	}	
	public boolean getSelected() {
		return _Selected;
	}
	public void setSelected(boolean _Selected) {
		this._Selected = _Selected;
	}
	public String getDeadline() {
		return _Deadline;
	}
	public void setDeadline(String _Deadline) {
		this._Deadline = _Deadline;
	}	
	public int getOverdueDay() {
		return _OverdueDay;
	}
	public void setOverdueDay(int _OverdueDay) {
		this._OverdueDay = _OverdueDay;
	}	
	public int getIsOverdue() {
		return _IsOverdue;
	}
	public void setIsOverdue(int _IsOverdue) {
		this._IsOverdue = _IsOverdue;
	}	
	public String getCreateTime() {
		return _CreateTime;
	}
	public void setCreateTime(String _CreateTime) {
		this._CreateTime = _CreateTime;
	}
	public String getLaboratoryGuid() {
		return _LaboratoryGuid;
	}
	public void setLaboratoryGuid(String _LaboratoryGuid) {
		this._LaboratoryGuid = _LaboratoryGuid;
	}	
	public String getLaboratoryName() {
		return _LaboratoryName;
	}
	public void setLaboratoryName(String _LaboratoryName) {
		this._LaboratoryName = _LaboratoryName;
	}	
	
	@Override
	public String GetRootName(){
		// Root element name for this record in XML.
		return "WitnessSample";//输出到xml根节点名称
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser p_Parser, String p_Name) throws XmlPullParserException, IOException  {
		if ("Code".equals(p_Name)){
			this._Code = p_Parser.nextText();
		} else if ("Guid".equals(p_Name)) {
			this._Guid = p_Parser.nextText();
		} else if ("CodeType".equals(p_Name)) {
			this._CodeType = p_Parser.nextText();
		} else if ("MatCate".equals(p_Name)) {
			this._MatCate = p_Parser.nextText();
		} else if ("SampleName".equals(p_Name)) {
			this._SampleName = p_Parser.nextText();
		} else if ("ProjectPart".equals(p_Name)) {
			this._ProjectPart = p_Parser.nextText();
		} else if ("WitnessDate".equals(p_Name)) {
			this._WitnessDate = p_Parser.nextText();
		} else if ("TestUnitGuid".equals(p_Name)) {
			this._TestUnitGuid = p_Parser.nextText();
		} else if ("TestUnitName".equals(p_Name)) {
			this._TestUnitName = p_Parser.nextText();
		} else if ("Deadline".equals(p_Name)) {
			this._Deadline = p_Parser.nextText();
		} else if ("OverdueDay".equals(p_Name)) {
			// Empty or null text keeps the current value; text such as "3" becomes 3, and
			// non-numeric text throws NumberFormatException to the caller.
			String temp = p_Parser.nextText();
			if (temp != null && !"".equals(temp))
				this._OverdueDay = Integer.parseInt(temp);
		} else if ("IsOverdue".equals(p_Name)) {
			String temp = p_Parser.nextText();
			if (temp != null && !"".equals(temp))
				this._IsOverdue = Integer.parseInt(temp);
		} else if ("CreateTime".equals(p_Name)) {
			this._CreateTime = p_Parser.nextText();
		} else if ("LaboratoryGuid".equals(p_Name)) {
			this._LaboratoryGuid = p_Parser.nextText();
		} else if ("LaboratoryName".equals(p_Name)) {
			this._LaboratoryName = p_Parser.nextText();
		}
	}
	
	@Override  
    public int describeContents() {  
        // 0 means the parcel carries no file descriptors.
        return 0;  
    }

	@Override  
    public void writeToParcel(Parcel dest, int flags) {  
        // This write order is the parcel format and must match the read order in the private
        // constructor.
        dest.writeString(_Code);  
        dest.writeString(_Guid);  
        dest.writeString(_CodeType);
        dest.writeString(_MatCate);
        dest.writeString(_SampleName);
        dest.writeString(_ProjectPart);
        dest.writeString(_WitnessDate);
        dest.writeString(_TestUnitGuid);
        dest.writeString(_TestUnitName);
        dest.writeString(_Deadline);
        dest.writeInt(_OverdueDay);
        dest.writeInt(_IsOverdue);
        // The boolean travels as 1 or 0 and is restored by comparing with 1.
        dest.writeInt(_Selected ? 1 : 0);
        dest.writeString(_CreateTime);
        dest.writeString(_LaboratoryGuid);
        dest.writeString(_LaboratoryName);
        
    }  
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a new field must be added at the
	 * same position in both places.
	 */
	private WitnessSampleInfo(Parcel in){  
		_Code=in.readString();
		_Guid=in.readString();
		_CodeType=in.readString();
		_MatCate=in.readString();
		_SampleName=in.readString();
		_ProjectPart=in.readString();
		_WitnessDate=in.readString();
		_TestUnitGuid=in.readString();
		_TestUnitName=in.readString();
		_Deadline=in.readString();
		_OverdueDay=in.readInt();
		_IsOverdue=in.readInt();
		_Selected=in.readInt() == 1;
		_CreateTime=in.readString();
		_LaboratoryGuid=in.readString();
		_LaboratoryName=in.readString();
     }  
	
	/**
	 * Leaves every field at its declared default.
	 */
	public WitnessSampleInfo(){
		
	}
}
