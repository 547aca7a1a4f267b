/*
 * Carries the metadata of one attachment file, such as its file name, guid, coordinates, photo
 * time and owning data guid, and turns it into request parameters. Eight of the fields can be
 * reached by index through getProperty and setProperty, in the order guid, file name, latitude,
 * longitude, photo date, description, sample guid, remark; getPropertyCount reports that count.
 * Several getters fill in a value on first read and keep it, so reading an object can change it.
 * GetParams reads the fields through those getters to build the upload parameter map.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

public class AttachmentInfo extends BaseObject implements Parcelable {
	private static final long serialVersionUID = -6289220922443L;

	//********** START 参数属性
    public static final String MODELNAME = "AttachmentInfo";
    public static final String TOKEN = "Token";
    public static final String SAMPLEGUID = "dataGuid";
    public static final String INDEX = "Index";
    public static final String VMGUID = "vmGuid";
    public static final String FILENAME = "FileName";
    public static final String THUMB = "thumb";
    public static final String CELLINFO = "CellInfo";
    public static final String CID = "cid";
    public static final String LAC = "lac";
    public static final String MCC = "mcc";
    public static final String MNC = "mnc";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String GTYPE = "GType";
    public static final String POSADDRESS = "PosAddress";
    public static final String POSTIME = "PosTime";
    public static final String PHOTODATE = "PhotoDate";
    public static final String REMARK = "Remark";
    public static final String DESCRIPTION = "Description";
    public static final String MATERIALTYPE = "MaterialType";
    public static final String FID = "Fid";
    public static final String GUID = "Guid";
    public static final String ID = "Id";
    public static final String IMAGEID = "ImageId";
    public static final String THUMBNAIL = "Thumbnail";
    public static final String THUMBNAILID = "ThumbnailId";
    public static final String PICPOS = "PicPos";
    public static final String SELECTED = "Selected";
    public static final String STATUS = "Status";
    //********** END 参数属性
    
    // 属性保存变量
    private String _Id;
    private String _PosAddress; // 定位地址
    private String _PosTime; // 定位日期时间
    private String _MaterialType; // 材料（附件）业务分类
    private String _SampleWorkPart;
    
    private int _Status; // 状态

    private int _Index; // 文件编号
    private String _Fid; // 文件ID
    private String _FileName; // 附件文件名
    private String _Guid; // 附件guid
    /**
     * Defaults to 0, so an object with no position fix sends "0.0" from GetParams.
     */
    private double _Longitude = 0d; // 经度
    private double _Latitude = 0d; // 纬度
    private String _PhotoDate; // 照片拍摄日期时间
    private String _Description; // 描述
    private String _SampleGuid; // 数据Guid
    private String _Remark; // 备注

    //********** START 参数属性定义
    // vmGuid
    private String vmGuid;

    // cid
    private int cid;

    // lac
    private int lac;

    // mnc
    private int mnc;

    // mcc
    private int mcc;

    // picPos
    private String picPos; // 图片位置标识

    // GType
    private int GType; // 图片定位来源编号

    // Sequence
    private int Sequence; // Sequence

    // CellInfo
    private String CellInfo; // CellInfo

    // Thumbnail
    private String Thumbnail; // 缩略图

    // ImageId
    private int ImageId; // 图片id

    // ThumbnailId
    private int ThumbnailId; // 缩略图id
    
    // 是否选中上传
    private boolean Selected;
    
    // 是否已保存
    private boolean Saved;
    //********** END 参数属性定义

    @Override
    public void getPropertyInfo(int index, Hashtable properties,
    		PropertyInfo info) {
    }

    /**
     * Leaves every field at its default; guid, photo date, description and remark are filled
     * lazily by their getters.
     */
    public AttachmentInfo() {
    }

    public String getPosAddress() {
	return _PosAddress;
    }

    public void setPosAddress(String value) {
	_PosAddress = value;
    }

    public String getPosTime() {
	return _PosTime;
    }

    public void setPosTime(String value) {
	_PosTime = value;
    }

    public String getMaterialType() {
	return _MaterialType;
    }

    public void setMaterialType(String value) {
	_MaterialType = value;
    }

    public int getStatus() {
	return _Status;
    }

    public void setStatus(int value) {
	_Status = value;
    }

    public String getId() {
	return _Id;
    }

    public void setId(String value) {
	_Id = value;
    }

    public int getIndex() {
	return _Index;
    }

    public void setIndex(int value) {
	_Index = value;
    }

    public String getFid() {
	return _Fid;
    }

    public void setFid(String value) {
	_Fid = value;
    }

    public String getFileName() {
	return _FileName;
    }

    public void setFileName(String value) {
	_FileName = value;
    }

    public String getGuid() {
	// A random UUID is generated on the first read and stored, so later reads, getProperty and
	// GetParams all see the same value; setGuid(null) makes the next read generate a new one.
	if (_Guid == null) {
	    UUID _UUID = UUID.randomUUID();
	    _Guid = _UUID.toString();
	}
	return _Guid;
    }

    public void setGuid(String value) {
	_Guid = value;
    }

    public double getLongitude() {
	return _Longitude;
    }

    public void setLongitude(double value) {
	_Longitude = value;
    }

    public double getLatitude() {
	return _Latitude;
    }

    public void setLatitude(double value) {
	_Latitude = value;
    }

    public String getPhotoDate() {
    // When unset, the current time as formatted by android.text.format.Time.toString is stored and
    // returned; GetParams and getProperty(4) both call this, so either one fixes the photo date at
    // the moment of the first call.
    if (_PhotoDate == null) {
        Time t = new Time();
        t.setToNow();
		_PhotoDate = t.toString();
		}
		return _PhotoDate;
    }

    public void setPhotoDate(String value) {
	_PhotoDate = value;
    }

    public String getDescription() {
	// A null description is replaced by the four-letter text "null" and stored, so this never
	// returns null.
	if (_Description == null) {
	    _Description = "null";
	}
	return _Description;
    }

    public void setDescription(String value) {
	_Description = value;
    }

    public String getSampleGuid() {
	return _SampleGuid;
    }

    public void setSampleGuid(String value) {
	_SampleGuid = value;
    }

    public String getSampleWorkPart() {
    return _SampleWorkPart;
    }

    public void setSampleWorkPart(String value) {
    _SampleWorkPart = value;
    }

    public String getRemark() {
	// Same substitution as getDescription: null becomes the stored text "null".
	if (_Remark == null) {
	    _Remark = "null";
	}
	return _Remark;
    }

    public void setRemark(String value) {
	_Remark = value;
    }

    public Object getProperty(int index) {
	Object result = null;
	// Unknown indexes fall through and return null; indexes 2 and 3 return boxed Double values.
	switch (index) {
	case 0:
	    result = getGuid();
	    break;
	case 1:
	    result = getFileName();
	    break;
	case 2:
	    result = getLatitude();
	    break;
	case 3:
	    result = getLongitude();
	    break;
	case 4:
	    result = getPhotoDate();
	    break;
	case 5:
	    result = getDescription();
	    break;
	case 6:
	    result = getSampleGuid();
	    break;
	case 7:
	    result = getRemark();
	    break;
	}
	return result;
    }

    /**
     * Must equal the number of cases handled in getProperty and setProperty, indexes 0 to 7.
     */
    public int getPropertyCount() {
	return 8;
    }

    public void setProperty(int index, Object value) {
	// A null value is ignored and leaves the field unchanged, so null cannot be set through this
	// path.
	if (value == null) {
	    return;
	}
	switch (index) {
	case 0:
	    setGuid(value.toString());
	    break;
	case 1:
	    setFileName(value.toString());
	    break;
	case 2:
	    // The value's text is parsed, e.g. "30.5" becomes 30.5; non-numeric text throws
	    // NumberFormatException.
	    setLatitude(Double.valueOf(value.toString()));
	    break;
	case 3:
	    setLongitude(Double.valueOf(value.toString()));
	    break;
	case 4:
	    setPhotoDate(value.toString());
	    break;
	case 5:
	    setDescription(value.toString());
	    break;
	case 6:
	    setSampleGuid(value.toString());
	    break;
	case 7:
	    setRemark(value.toString());
	    break;
	}
    }

    public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
	// Reads nothing from the parcel, matching writeToParcel, which writes nothing; the new
	// instance holds only field defaults.
	public AttachmentInfo createFromParcel(Parcel source) {
	    AttachmentInfo result = new AttachmentInfo();
	    return result;
	}

	public AttachmentInfo[] newArray(int size) {
	    return new AttachmentInfo[size];
	}
    };

    public int describeContents() {
	return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    //********** START 参数获取、设置定义
	// vmGuid
	public String getVmGuid() {
		return this.vmGuid;
	}
	public void setVmGuid(String v) {
		this.vmGuid = v;
	}
	
	// cid
	public int getCid() {
		return this.cid;
	}
	public void setCid(int v) {
		this.cid = v;
	}
	
	// lac
	public int getLac() {
		return this.lac;
	}
	public void setLac(int v) {
		this.lac = v;
	}
	
	// mcc
	public int getMcc() {
		return this.mcc;
	}
	public void setMcc(int v) {
		this.mcc = v;
	}
	
	// mnc
	public int getMnc() {
		return this.mnc;
	}
	public void setMnc(int v) {
		this.mnc = v;
	}
	
	// GType
	public int getGType() {
		return this.GType;
	}
	public void setGType(int v) {
		this.GType = v;
	}
	
	// Sequence
	public int getSequence() {
		return this.Sequence;
	}
	public void setSequence(int v) {
		this.Sequence = v;
	}
	
	// CellInfo
	public String getCellInfo() {
		return this.CellInfo;
	}
	public void setCellInfo(String v) {
		this.CellInfo = v;
	}
	
	// Thumbnail
	public String getThumbnail() {
		return this.Thumbnail;
	}
	public void setThumbnail(String v) {
		this.Thumbnail = v;
	}
	
	// ImageId
	public int getImageId() {
		return this.ImageId;
	}
	public void setImageId(int v) {
		this.ImageId = v;
	}
	
	// ThumbnailId
	public int getThumbnailId() {
		return this.ThumbnailId;
	}
	public void setThumbnailId(int v) {
		this.ThumbnailId = v;
	}
	
	// picPos
	public String getPicPos() {
		return this.picPos;
	}
	public void setPicPos(String v) {
		this.picPos = v;
	}
	
	// Selected
	public boolean getSelected() {
		return this.Selected;
	}
	public void setSelected(boolean value) {
		this.Selected = value;
	}
	// Saved
	public boolean getSaved() {
		return this.Saved;
	}
	public void setSaved(boolean value) {
		this.Saved = value;
	}
    //********** END 参数获取、设置定义

    public Map<String,Object> GetParams(String auth, String oper, String personGuid)
	{
		// Values are strings except THUMB, which is Boolean true; null fields go in as null
		// values, which HashMap allows.
		Map<String,Object> spt_params = new HashMap<String,Object>();
		spt_params.put(TOKEN,auth);
 		spt_params.put(SAMPLEGUID,this.getSampleGuid());
 		// Numbers are converted to text, e.g. Index 3 becomes "3" and latitude 0 becomes "0.0".
 		spt_params.put(INDEX,String.valueOf(this.getIndex()));
 		// VMGUID, CELLINFO, REMARK, DESCRIPTION and PICPOS are always sent as empty strings,
 		// whatever the matching fields hold.
 		spt_params.put(VMGUID,"");
 		spt_params.put(FILENAME,this.getFileName());
 		spt_params.put(CELLINFO,"");
 		spt_params.put(LATITUDE,Double.toString(this.getLatitude()));
 		spt_params.put(LONGITUDE,Double.toString(this.getLongitude()));
 		spt_params.put(GTYPE,Integer.toString(this.getGType()));
 		spt_params.put(POSADDRESS,this.getPosAddress());
 		spt_params.put(POSTIME,this.getPosTime());
 		// Calling getPhotoDate here stores the current time in the object if no photo date was
 		// set.
 		spt_params.put(PHOTODATE,this.getPhotoDate());
 		spt_params.put(REMARK,"");
		spt_params.put(AttachmentInfo.DESCRIPTION, "");
		spt_params.put("oper", oper);
		spt_params.put("PersonGuid", personGuid);
    	// The same fixed category text is sent for every attachment.
    	spt_params.put("AttachmentsCategories", "手机");
    	spt_params.put(PICPOS, "");
    	spt_params.put(THUMB, true);
    	spt_params.put(MATERIALTYPE, this.getMaterialType());

    	return spt_params;
	}
}
