/*
 * Represents one named option with a list of UIRefer entries. It is read from and written to XML
 * under the "Option" root and passed between components as a Parcelable. The name is always
 * encoded, while the Refers element is written only when the list has entries.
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
 * Spinner控件选项
 * @describe UIOption
 */
public class UIOption extends DataPacket implements Serializable, Parcelable {


	private static final long serialVersionUID = -222410108554232451L;
	private String _Name;
	private UIReferList _Refers;
	
	public UIOption() {
		_Name = "";
		_Refers = new UIReferList();
	}
	
	public String getName() {
		return _Name;
	}

	public void setName(String _Name) 	{
		this._Name = _Name;
	}

	public UIReferList getRefers() {
		return _Refers;
	}

	public void setRefers(UIReferList _Refers) 	{
		this._Refers = _Refers;
	}

	@Override
	public String GetRootName() {
		return "Option";
	}
	
	@Override
	public void XMLEncode(StringBuffer result) {
		WriteXMLValue(result, "Name", _Name);
		// When the XML has no Refers element, decoding keeps the empty list the constructor
		// created, so the round trip still gives an empty, non-null list.
		if (_Refers.GetDats().size() > 0) {
			WriteXMLValue(result, "Refers", _Refers);
		}
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Name".equals(nodeName)) {
			_Name = parser.nextText();
		} else if ("Refers".equals(nodeName)) {
			_Refers.XMLDecode(parser, "Refers");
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
		dest.writeString(_Name);
		// The name goes first and the list, as a Serializable, second; the Parcel constructor
		// reads them in this order, and the list comes back as a newly deserialized object.
		dest.writeSerializable(_Refers);
	}
	
	private UIOption(Parcel source)
	{
		_Name = source.readString();
		_Refers = (UIReferList)source.readSerializable();
	}

	public static final Parcelable.Creator<UIOption> CREATOR = new Parcelable.Creator<UIOption>() {
		public UIOption createFromParcel(Parcel source) {
			return new UIOption(source);
		}

		public UIOption[] newArray(int size) {
			return new UIOption[size];
		}
	};
	
}
