/*
 * Wraps a Message response whose Data element holds a single Sample. The stream constructor turns
 * the stream into text with htmlDecode and passes it to Deserialize, which calls XMLDecodeProperty
 * for each child tag. Data stays null until a Data element is met.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用返回数据结构--包含：Result、ErrorCode、Remark、Data
 */
public class SampleOneResult extends DataPacket implements Serializable {
    private static final long serialVersionUID = 13456789L;

    public static String OK = "OK";

    public SampleOneResult() {
    }

    /**
     * 通过输入流创建并赋值
     *
     * @param inStream
     * @throws XmlPullParserException
     * @throws IOException
     */
    public SampleOneResult(InputStream inStream) throws XmlPullParserException,
            IOException {
        this();
        String inStr = htmlDecode(inStream);
        Deserialize(inStr);
    }

    // #region Result

    private String Result;

    public String getResult() {
        return Result;
    }

    public void setResult(String value) {
        Result = value;
    }

    // #endregion

    // #region ErrorCode

    private int ErrorCode;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int value) {
        ErrorCode = value;
    }

    // #endregion

    // #region Remark

    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String value) {
        Remark = value;
    }

    // #endregion

    // #region Data

    private Sample Data;

    public Sample getData() {
        return Data;
    }

    public void setData(Sample value) {
        Data = value;
    }

    // #endregion

    @Override
    public String GetRootName() {
        return "Message";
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
        if ("Result".equals(name)) {
            Result = xpp.nextText();
        } else if ("ErrorCode".equals(name)) {
            // Blank text leaves ErrorCode at 0. Text such as "E1" makes Integer.parseInt throw
            // NumberFormatException out of the decode.
            String t = xpp.nextText();
            if (t != null && !t.trim().isEmpty())
                ErrorCode = Integer.parseInt(t);
        } else if ("Remark".equals(name)) {
            Remark = xpp.nextText();
        } else if ("Data".equals(name)) {
            // Data is created on first use, so a response with no Data element leaves getData()
            // returning null. A Sample set earlier through setData is decoded into rather than
            // replaced.
            if (Data == null) {
                Data = new Sample();
            }
            // The Sample reads its fields from the Data element through its own XMLDecodeProperty,
            // so its tag names, such as Guid and ProjectPart, apply here.
            Data.XMLDecode(xpp, "Data");
        }
    }
}
