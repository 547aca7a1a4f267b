/*
 * Carries a Message response whose Data is plain text, alongside Result, ErrorCode and Remark. It
 * can be built from an XML string, which is HTML-unescaped first, or from a stream read to a
 * string. In both cases, empty input skips Deserialize and leaves the defaults of "" and 0. It is
 * also Parcelable, so a decoded result can be handed between Android components.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;
import com.example.mytools.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用数据结构--包含：Result、ErrorCode、Remark、Data
 */
public class StringResult extends DataPacket implements Serializable,
        Parcelable {
    private static final long serialVersionUID = -62992297922443L;

    public static String OK = "OK";

    public StringResult() {
    }

    @Override
    public String GetRootName() {
        return "Message";
    }

    /**
     * Unescapes entities before parsing, so an escaped payload such as "&lt;Message&gt;..."
     * becomes real XML tags. A null or empty string yields a result with Result "" and ErrorCode
     * 0.
     */
    public StringResult(String inStr) throws XmlPullParserException, IOException {
        this();
        if (!StringUtils.isNullOrEmpty(inStr)) {
            this.Deserialize(HtmlEntities.unescapeHtml(inStr));
        }
    }

    /**
     * The stream text is parsed as read, without the unescaping that the String constructor
     * applies.
     */
    public StringResult(InputStream inStream)
            throws XmlPullParserException, IOException {
        this();
        String inStr = ReadString(inStream);
        if (!StringUtils.isNullOrEmpty(inStr)) {
            this.Deserialize(inStr);
        }
    }

    // #region Result

    private String Result = "";

    public String getResult() {
        return Result;
    }

    public void setResult(String value) {
        Result = value;
    }

    // #endregion

    // #region ErrorCode

    private int ErrorCode = 0;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int value) {
        ErrorCode = value;
    }

    // #endregion

    // #region Remark

    private String Remark = "";

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String value) {
        Remark = value;
    }

    // #endregion

    // #region Data

    private String Data = "";

    public String getData() {
        return Data;
    }

    public void setData(String value) {
        Data = value;
    }

    // #endregion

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
        if ("Result".equals(name)) {
            Result = xpp.nextText();
        } else if ("ErrorCode".equals(name)) {
            // Blank or missing text keeps ErrorCode at 0. Non-numeric text makes Integer.parseInt
            // throw NumberFormatException.
            String t = xpp.nextText();
            if (t != null && !t.trim().isEmpty())
                ErrorCode = Integer.parseInt(t);
        } else if ("Remark".equals(name)) {
            Remark = xpp.nextText();
        } else if ("Data".equals(name)) {
            // nextText expects text-only content, so a Data element with child tags makes it throw
            // XmlPullParserException. Escaped markup stays as a string.
            Data = xpp.nextText();
        }
    }

    // region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order Result, ErrorCode, Remark, Data must match the reads in createFromParcel.
        dest.writeString(Result);
        dest.writeInt(ErrorCode);
        dest.writeString(Remark);
        dest.writeString(Data);
    }

    public static final Parcelable.Creator<StringResult> CREATOR = new Parcelable.Creator<StringResult>() {
        public StringResult createFromParcel(Parcel source) {
            // Built with the no-argument constructor, then each field is assigned directly in
            // write order.
            StringResult pb = new StringResult();
            pb.Result = source.readString();
            pb.ErrorCode = source.readInt();
            pb.Remark = source.readString();
            pb.Data = source.readString();
            return pb;
        }

        public StringResult[] newArray(int size) {
            return new StringResult[size];
        }
    };
    // endregion
}
