/*
 * Describes one form field: an id, a type string, a value, a required flag, numeric data type and
 * link settings, a related string, a list of options and a list of related views, plus an attached
 * Android View. The scalar fields and the options round-trip through XML under the root "View",
 * while the Parcel form also carries the related views. The attached View is transient and is
 * never written, so it is null after unparcelling or deserializing.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 当前作业顺序信息
 * 
 * @describe UIView
 */
public class UIView extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = -322410108554232451L;
	/**
	 * String constants for three field kinds; the trailing comments sketch the XML element form of
	 * each.
	 */
	public final static String TEXTVIEW = "TextView"; // <TextView Text=""
														// Edit=""></TextView>
	public final static String SPINNER = "Spinner"; // <Spinner Text=""></Spinner>
	public final static String EDITTEXT = "EditText"; // <EditText Text=""
														// Edit=""></EditText>
	private int _UId;
	private String _Type;
	private String _Value;
	private boolean _Required;
	private int _DataType;
	private int _Link;
	private String _Related;
	private UIOptionList _Options;
	private UIViewList _RelatedViews;
	/**
	 * Marked transient so Java serialization skips the Android View, which is not serializable; it
	 * is also left out of the Parcel.
	 */
	private transient View _View;

	public UIView() {
		_UId = 0;
		_Type = "";
		_Value = "";
		_Required = false;
		_DataType = 0;
		_Link = 0;
		_Related = "";
		_Options = new UIOptionList();
		_RelatedViews = new UIViewList();
		_View = null;
	}

	public int getUId() {
		return _UId;
	}

	public void setUId(int _UId) {
		this._UId = _UId;
	}

	public String getType() {
		return _Type;
	}

	public void setType(String _Type) {
		this._Type = _Type;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String _Value) {
		this._Value = _Value;
	}

	public boolean getRequired() {
		return _Required;
	}

	public void setRequired(boolean _Required) {
		this._Required = _Required;
	}

	public int getDataType() {
		return _DataType;
	}

	public void setDataType(int _DataType) {
		this._DataType = _DataType;
	}

	public int getLink() {
		return _Link;
	}

	public void setLink(int _Link) {
		this._Link = _Link;
	}

	public String getRelated() {
		return _Related;
	}

	public void setRelated(String _Related) {
		this._Related = _Related;
	}

	public UIOptionList getOptions() {
		return _Options;
	}

	public void setOptions(UIOptionList _Options) {
		this._Options = _Options;
	}

	public UIViewList getRelatedViews() {
		return this._RelatedViews;
	}

	public void setRelatedViews(UIViewList relatedViews) {
		this._RelatedViews = relatedViews;
	}

	public View getView() {
		return this._View;
	}

	public void setView(View view) {
		this._View = view;
	}

	@Override
	public String GetRootName() {
		return "View";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("UId".equals(nodeName)) {
			String s = parser.nextText();
			// Numeric and boolean fields change only for non-blank text, so an empty element keeps
			// the default; non-numeric text makes parseInt throw NumberFormatException.
			if (s != null && (!s.trim().isEmpty())) {
				_UId = Integer.parseInt(s);
			}
		} else if ("Type".equals(nodeName)) {
			_Type = parser.nextText();
		} else if ("Value".equals(nodeName)) {
			_Value = parser.nextText();
		} else if ("Required".equals(nodeName)) {
			String s = parser.nextText();
			if (s != null && (!s.trim().isEmpty())) {
				// Boolean.parseBoolean accepts "true" in any case, so "TRUE" sets the flag and any
				// other text, such as "1", clears it.
				_Required = Boolean.parseBoolean(s);
			}
		} else if ("DataType".equals(nodeName)) {
			String s = parser.nextText();
			if (s != null && (!s.trim().isEmpty())) {
				_DataType = Integer.parseInt(s);
			}
		} else if ("Link".equals(nodeName)) {
			String s = parser.nextText();
			if (s != null && (!s.trim().isEmpty())) {
				_Link = Integer.parseInt(s);
			}
		} else if ("Related".equals(nodeName)) {
			_Related = parser.nextText();
		} else if ("Options".equals(nodeName)) {
			_Options.XMLDecode(parser, "Options");
		}
	}

	@Override
	public void XMLEncode(StringBuffer result) {
		WriteXMLValue(result, "UId", _UId);
		WriteXMLValue(result, "Type", _Type);
		WriteXMLValue(result, "Value", _Value);
		WriteXMLValue(result, "Required", _Required);
		WriteXMLValue(result, "DataType", _DataType);
		WriteXMLValue(result, "Link", _Link);
		WriteXMLValue(result, "Related", _Related);
		// Options are written only when present, and the related views are not written at all, so
		// an XML round trip gives back an empty related-view list.
		if (_Options.GetDats().size() > 0) {
			WriteXMLValue(result, "Options", _Options);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_UId);
		dest.writeString(_Type);
		dest.writeString(_Value);
		// The boolean is stored as an int, 1 for true and 0 for false, and read back as true only
		// for 1.
		dest.writeInt(_Required ? 1 : 0);
		dest.writeInt(_DataType);
		dest.writeInt(_Link);
		dest.writeString(_Related);
		// Both lists go in as Serializable objects, so reading creates new copies rather than
		// sharing the sender's lists; the field order here must match the Parcel constructor.
		dest.writeSerializable(_Options);
		dest.writeSerializable(_RelatedViews);
	}

	private UIView(Parcel source) {
		_UId = source.readInt();
		_Type = source.readString();
		_Value = source.readString();
		_Required = source.readInt() == 1;
		_DataType = source.readInt();
		_Link = source.readInt();
		_Related = source.readString();
		_Options = (UIOptionList) source.readSerializable();
		_RelatedViews = (UIViewList) source.readSerializable();
	}

	public static final Parcelable.Creator<UIView> CREATOR = new Parcelable.Creator<UIView>() {
		public UIView createFromParcel(Parcel source) {
			return new UIView(source);
		}

		public UIView[] newArray(int size) {
			return new UIView[size];
		}
	};
}
