/*
 * Decodes a "Message" response carrying Result, ErrorCode, Remark and a Data list of
 * FoundationProject records, as in the two sample messages above. Building it from an InputStream
 * turns the stream into a string with htmlDecode and then runs Deserialize, which calls
 * XMLDecodeProperty for each child of Message. Callers check Result against OK before reading
 * getData.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *         地基工程结果集
 */
// <Message>
//   <Result>ERROR</Result>
//   <ErrorCode>CODE</ErrorCode>
//   <Remark>ErrorReason</Remark>
//   <Data />
// </Message>
//   <Message>
//   <Result>OK</Result>
//   <ErrorCode/>
//   <Remark>OK</Remark>
//   <Data>
//     <FoundationProject>
//       <Guid>GUID</Guid>
//       <ProjectName>项目名称</ProjectName>
//     </FoundationProject>
//   </Data>
// </Message>

public class FoundationProjectResult extends DataPacket implements Serializable {

	/**
	 * Result text of a successful reply, as in the second sample above.
	 */
	public static String OK = "OK";

	public FoundationProjectResult() {
	}

	public FoundationProjectResult(InputStream in)
			throws XmlPullParserException, IOException {
		this();

		String strDataSets = htmlDecode(in);

		Deserialize(strDataSets);
	}

	private static final long serialVersionUID = -628522410198922451L;

	// Result
	private String Result;

	public String getResult() {
		return Result;
	}

	public void setResult(String _value) {
		Result = _value;
	}

	// ErrorCode
	private int ErrorCode;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int _value) {
		ErrorCode = _value;
	}

	// Data
	private FoundationProjectList Data = new FoundationProjectList();

	public FoundationProjectList getData() {
		return Data;
	}

	public void setData(FoundationProjectList _value) {
		Data = _value;
	}

	// Remark
	private String Remark;

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String _value) {
		Remark = _value;
	}

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String Name)
			throws XmlPullParserException, IOException {
		if ("Result".equals(Name)) {
			Result = parser.nextText();
		} else if ("ErrorCode".equals(Name)) {
			// In the success sample ErrorCode is written as <ErrorCode/>; its blank text skips the
			// parse and ErrorCode stays 0, while text such as "CODE" would throw
			// NumberFormatException.
			String text = parser.nextText();
			if (text != null && !text.trim().isEmpty()) {
				ErrorCode = Integer.parseInt(text);
			}
		} else if ("Remark".equals(Name)) {
			Remark = parser.nextText();
		} else if ("Data".equals(Name)) {
			// The list consumes the nested FoundationProject elements until Data closes.
			Data.XMLDecode(parser, "Data");
		}
	}

}
