/*
 * Holds one found device (guid, name, number, state) decoded from XML, plus a local selection
 * flag. The four strings are written to and read from a Parcel in one fixed order, while the flag
 * is neither decoded nor parceled.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//发现设备
public class FoundEquip extends DataPacket implements Serializable,
		Parcelable {

	private static final long serialVersionUID = -622475108554232451L;

	/**
	 * Android looks up this static CREATOR; createFromParcel uses the private constructor.
	 */
	public static final Parcelable.Creator<FoundEquip> CREATOR = new Parcelable.Creator<FoundEquip>() {

		@Override
		public FoundEquip createFromParcel(Parcel source) {

			return new FoundEquip(source);
		}

		@Override
		public FoundEquip[] newArray(int size) {

			return new FoundEquip[size];
		}
	};
	private String _Guid;
	private String _Name;
	private String _Num;
	private String _State;
	/**
	 * Changed only through setIsChecked; an instance rebuilt from a Parcel starts false.
	 */
	private boolean _IsChecked;

	/**
	 * Strings start empty and the flag unchecked, so the getters return non-null values before any
	 * decoding.
	 */
	public FoundEquip() {
		_Guid = "";
		_Name = "";
		_Num = "";
		_State = "";
		_IsChecked = false;
	}

	public String getGuid() {
		return _Guid;
	}

	public void setGuid(String guid) {
		this._Guid = guid;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		this._Name = name;
	}

	public String getNum() {
		return _Num;
	}

	public void setNum(String num) {
		this._Num = num;
	}

	public String getState() {
		return _State;
	}

	public void setState(String state) {
		this._State = state;
	}

	// 是否已选
	public boolean IsChecked() {
		return _IsChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this._IsChecked = isChecked;
	}

	@Override
	public String GetRootName() {
		return "FoundEquip";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		// Node names are matched case-sensitively; unknown ones are ignored.
		if ("Guid".equals(nodeName)) {
			_Guid = parser.nextText();
		} else if ("Name".equals(nodeName)) {
			_Name = parser.nextText();
		} else if ("Num".equals(nodeName)) {
			_Num = parser.nextText();
		} else if ("State".equals(nodeName)) {
			_State = parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// This order must match the reads in the private constructor, or fields swap.
		dest.writeString(_Guid);
		dest.writeString(_Name);
		dest.writeString(_Num);
		dest.writeString(_State);
	}

	/**
	 * 按writeToParcel()的写入顺序从Parcel读取数据
	 * 
	 * @param in
	 *            打开的一个Parcel
	 */
	private FoundEquip(Parcel in) {
		_Guid = in.readString();
		_Name = in.readString();
		_Num = in.readString();
		_State = in.readString();
	}

}
