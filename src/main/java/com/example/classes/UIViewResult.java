/*
 * Holds a reply parsed from XML under the root "Message": a result string, an error code, a remark
 * and a UIViewList of views under "Data". The stream constructor turns the input into text with
 * htmlDecode and deserializes it at once.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 当前作业顺序获取接口返回类
 * 
 * @describe UIViewResult
 */
public class UIViewResult extends DataPacket implements Serializable {

	public static String OK = "OK";
	private String Result;
	private int ErrorCode;
	private String Remark;
	private UIViewList Data;

	public UIViewResult() {
		Data = new UIViewList();
	}

	public UIViewResult(InputStream in) throws XmlPullParserException,
			IOException {
		// Runs the default constructor first so that Data exists before Deserialize decodes into
		// it.
		this();

		String xml = htmlDecode(in);
		this.Deserialize(xml);
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public UIViewList getData() {
		return Data;
	}

	public void setData(UIViewList data) {
		Data = data;
	}

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName)) {
			Result = parser.nextText();
		} else if ("ErrorCode".equals(nodeName)) {
			String str = parser.nextText();
			// A blank ErrorCode keeps the field at 0; non-numeric text makes parseInt throw
			// NumberFormatException.
			if (str != null && (!str.trim().isEmpty())) {
				ErrorCode = Integer.parseInt(str);
			}
		} else if ("Remark".equals(nodeName)) {
			Remark = parser.nextText();
		} else if ("Data".equals(nodeName)) {
			// Views are decoded into the existing Data list rather than into a new one.
			Data.XMLDecode(parser, "Data");
		}
	}

}
