/*
 * Wraps a Message response: Result, ErrorCode, Remark and a nested list of PicInfo records under
 * Data. The stream constructor reads the whole stream to a string and hands it to Deserialize.
 * Deserialize dispatches each child tag to XMLDecodeProperty.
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
public class PicInfoResult extends DataPacket implements Serializable
{
	private static final long serialVersionUID = 343432345621L;

	public static String OK = "OK";

	public PicInfoResult()
	{
	}

	public PicInfoResult(InputStream inStream) throws XmlPullParserException, IOException
	{
		this();
		String inStr = ReadString(inStream);
		this.Deserialize(inStr);
	}

	// #region Result

	private String Result;

	public String getResult()
	{
		return Result;
	}

	public void setResult(String value)
	{
		Result = value;
	}

	// #endregion

	// #region ErrorCode

	private int ErrorCode;

	public int getErrorCode()
	{
		return ErrorCode;
	}

	public void setErrorCode(int value)
	{
		ErrorCode = value;
	}

	// #endregion

	// #region Remark

	private String Remark;

	public String getRemark()
	{
		return Remark;
	}

	public void setRemark(String value)
	{
		Remark = value;
	}

	// #endregion

	// #region Data

	private PicInfoList Data = new PicInfoList();

	public PicInfoList getData()
	{
		return Data;
	}

	public void setData(PicInfoList value)
	{
		Data = value;
	}

	// #endregion

	@Override
	public String GetRootName()
	{
		return "Message";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.example.entitybase.DataPacket#XMLDecodeProperty(org.xmlpull. v1.XmlPullParser,
	 * java.lang.String)
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser xpp, String name)
			throws XmlPullParserException, IOException
	{
		if ("Result".equals(name))
		{
			Result = xpp.nextText();
		}
		else if ("ErrorCode".equals(name))
		{
			// Blank or missing ErrorCode text leaves the field at 0. Non-numeric text makes
			// Integer.parseInt throw NumberFormatException out of the decode.
			String t = xpp.nextText();
			if (t != null && !t.trim().isEmpty())
				ErrorCode = Integer.parseInt(t);
		}
		else if ("Remark".equals(name))
		{
			Remark = xpp.nextText();
		}
		else if ("Data".equals(name))
		{
			// Data starts as an empty PicInfoList, so the Data element is decoded straight into
			// it. This needs Data to be non-null here; a setData(null) before decoding would make
			// this line throw.
			Data.XMLDecode(xpp, "Data");
		}
	}
}
