/*
 * Holds one laboratory record as four strings: Guid, Address, Point and Type. They can be filled
 * in three ways: by the setters, from an XML stream, or from a Parcel. The stream constructor
 * turns the input into a string with htmlDecode and passes it to Deserialize. XMLDecodeProperty
 * maps each element name it knows to the matching field. writeToParcel and the private Parcel
 * constructor handle the fields in the same fixed order.
 */
package com.example.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Laboratory extends DataPacket implements Serializable,
		Parcelable {
	private static final long serialVersionUID = -62892511748922451L;
	/**
	 * Every field starts as an empty string, not null, so a getter returns "" until a value is set
	 * or decoded.
	 */
	private String Address = "";
	private String Point = "";
	private String Type = "";
	private String Guid = "";
	public static String ALL="ALL";

	public Laboratory(InputStream stream) throws XmlPullParserException,
			IOException {
		// this() runs first so every field is "" before decoding starts; a property that is
		// missing from the input keeps that empty value.
		this();
		String s = this.htmlDecode(stream);
		this.Deserialize(s);
	}

	public Laboratory() {
		this.Guid = "";
		this.Address = "";
		this.Point = "";
		this.Type = "";
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getType() {
		return Type;
	}

	public void setGuid(String v) {
		this.Guid = v;
	}

	public String getGuid() {
		return this.Guid;
	}

	@Override
	public String GetRootName() {
		return "Laboratory";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser xpp, String name)
			throws XmlPullParserException, IOException {
		// Guid and Address form one if/else chain while Point and Type are separate checks;
		// because the names differ, at most one branch matches a given name, and other names are
		// ignored here.
		if ("Guid".equals(name)) {
			this.Guid = xpp.nextText();
		} else if ("Address".equals(name)) {
			this.Address = xpp.nextText();
		}
		if ("Point".equals(name))
			this.Point = xpp.nextText();
		if ("Type".equals(name))
			this.Type = xpp.nextText();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is Guid, Address, Point, Type; the private Parcel constructor reads back in
		// exactly this order, so the two must change together.
		dest.writeString(this.Guid);
		dest.writeString(this.Address);
		dest.writeString(this.Point);
		dest.writeString(this.Type);
	}

	public static final Parcelable.Creator<Laboratory> CREATOR = new Creator<Laboratory>() {

		@Override
		public Laboratory createFromParcel(Parcel source) {
			return new Laboratory(source);
		}

		@Override
		public Laboratory[] newArray(int size) {
			return new Laboratory[size];
		}

	};

	/**
	 * Only CREATOR calls this constructor; a string that was written as null is read back as null,
	 * unlike the "" defaults of the other constructors.
	 */
	private Laboratory(Parcel in) {
		this.Guid = in.readString();
		this.Address = in.readString();
		this.Point = in.readString();
		this.Type = in.readString();
	}

}
