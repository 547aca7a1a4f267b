/*
 * Holds a reference entry of an integer id and a text value. It is read from and written to XML
 * under the root "Refer" and passed through a Parcel as an int followed by a string.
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
 * 当前作业参考信息
 * @describe UIRefer
 */
public class UIRefer extends DataPacket implements Serializable, Parcelable {


	private static final long serialVersionUID = -122410108554232451L;
	private int _UId;
	private String _Value;
	
	public UIRefer() {
		_UId = 0;
		_Value = "";
	}

	public int getUId() {
		return _UId;
	}

	public void setUId(int _UId) 	{
		this._UId = _UId;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String _Value) 	{
		this._Value = _Value;
	}

	@Override
	public String GetRootName() {
		return "Refer";
	}
	
	@Override
	public void XMLEncode(StringBuffer result) {
		// Both fields are always written, so a default instance encodes UId 0 and an empty Value.
		WriteXMLValue(result, "UId", _UId);
		WriteXMLValue(result, "Value", _Value);
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("UId".equals(nodeName)) {
			String s = parser.nextText();
			// Blank or missing text leaves the id at its current value, which is 0 from the
			// default constructor; non-numeric text makes parseInt throw NumberFormatException.
			if (s != null && (!s.trim().isEmpty())) {
				_UId = Integer.parseInt(s);
			}
		} else if ("Value".equals(nodeName)) {
			_Value = parser.nextText();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, id then value, must match the Parcel constructor's read order, or the
		// fields are read from the wrong positions.
		dest.writeInt(_UId);
		dest.writeString(_Value);
	}
	
	private UIRefer(Parcel source)
	{
		_UId = source.readInt();
		_Value = source.readString();
	}

	public static final Parcelable.Creator<UIRefer> CREATOR = new Parcelable.Creator<UIRefer>() {
		public UIRefer createFromParcel(Parcel source) {
			return new UIRefer(source);
		}

		public UIRefer[] newArray(int size) {
			return new UIRefer[size];
		}
	};
		
}
