/*
 * Parses a response envelope rooted at Message into a result string, an error code, a remark and a
 * list of found devices. The InputStream constructor calls this() first so that the Data list
 * exists before htmlDecode and Deserialize run.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 发现设备结果
public class FoundEquipResult extends DataPacket implements Serializable {
	public static String OK = "OK";
	/**
	 * 结果
	 */
	private String Result;
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	/**
	 * 错误码
	 */
	private int ErrorCode;
	public int getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}
	/**
	 * 备注
	 */
	private String Remark;
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	/**
	 * 数据
	 */
	private FoundEquipList Data;
	public FoundEquipList getData() {
		return Data;
	}
	public void setData(FoundEquipList data) {
		Data = data;
	}


	public FoundEquipResult(){
		// Data nodes decode into this existing list, so it must not be null.
		this.Data=new FoundEquipList();
	}

    public FoundEquipResult(InputStream in) throws XmlPullParserException,
            IOException {
        this();
        String xml = htmlDecode(in);
        Deserialize(xml);
    }
	@Override
	public String GetRootName() {
		return "Message";
	}
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName)) {
			this.Result=parser.nextText();
		}else if ("ErrorCode".equals(nodeName)) {
			// Null or blank text leaves ErrorCode at 0; non-integer text throws
			// NumberFormatException.
			String str=parser.nextText();
			if (str!=null&&!str.trim().isEmpty()){
				this.ErrorCode=Integer.parseInt(str);
			}
		}else if ("Remark".equals(nodeName)) {
			this.Remark=parser.nextText();
		}else if ("Data".equals(nodeName)) {
			this.Data.XMLDecode(parser, "Data");
		}
	}
}
