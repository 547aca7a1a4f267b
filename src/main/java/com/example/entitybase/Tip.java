/*
 * Holds one server setting as a key K and a value M, both empty until filled. XMLDecodeProperty
 * fills them from child elements named K and M, taking each element's text, and ignores any other
 * name. The parcel holds K then M, and CREATOR reads them back in that order.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器配置项：<Tip><K>键</K><M>值</M></Tip>
 */
public class Tip extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = 2741L;
	private String K = "";
	private String M = "";

	public Tip() {
	}

	public String getK() {
		return K;
	}

	public String getM() {
		return M;
	}

	@Override
	public String GetRootName() {
		return "Tip";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
		if ("K".equals(nodeName)) {
			// nextText moves the parser past the element's end tag, so decoding continues after
			// it.
			K = parser.nextText();
		} else if ("M".equals(nodeName)) {
			M = parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(K);
		dest.writeString(M);
	}

	public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {
		public Tip createFromParcel(Parcel source) {
			Tip tip = new Tip();
			tip.K = source.readString();
			tip.M = source.readString();
			return tip;
		}

		public Tip[] newArray(int size) {
			return new Tip[size];
		}
	};
}
