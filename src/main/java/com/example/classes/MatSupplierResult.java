/*
 * Holds a supplier reply whose root element is Message: Result, ErrorCode, Remark and a
 * MatSupplierList under Data. The stream constructor turns the input into text and hands it to
 * Deserialize. XMLDecodeProperty stores each named child element into its field and passes Data to
 * the list's own XMLDecode.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 基础信息返回类
 * 
 */
public class MatSupplierResult extends DataPacket implements Serializable
{
	private static final long serialVersionUID = 3693053716038933197L;

	@Override
	public String GetRootName()
	{
		return "Message";
	}
	
	public MatSupplierResult()
	{
	}
	
	public MatSupplierResult(InputStream in) throws XmlPullParserException, IOException
	{
		this();
		
		// Reads through htmlDecode rather than ReadString. The
		// returned text is then parsed as XML.
		String xml = htmlDecode(in);
		Deserialize(xml);
	}
	
	public static String OK = "OK";
	
	private String Result;
	
	public String getResult()
	{
		return Result;
	}
	
	public void setResult(String result)
	{
		this.Result = result;
	}
	
	private int ErrorCode;
	
	public int getErrorCode()
	{
		return ErrorCode;
	}
	
	public void setErrorCode(int errorCode)
	{
		this.ErrorCode = errorCode;
	}
	
	private String Remark;
	
	public String getRemark()
	{
		return Remark;
	}
	
	public void setRemark(String remark)
	{
		this.Remark = remark;
	}
	
	/**
	 * Starts as an empty list so that decoding a Data element has a list to fill; setData can
	 * replace it.
	 */
	private MatSupplierList Data = new MatSupplierList();
	
	public MatSupplierList getData()
	{
		return Data;
	}
	
	public void setData(MatSupplierList data)
	{
		this.Data = data;
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
	{
		if ("Result".equals(nodeName))
		{
			Result = parser.nextText();
		}
		else if ("ErrorCode".equals(nodeName))
		{
		    String str = parser.nextText();
            // Null or blank text leaves ErrorCode at 0; other non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            if(str != null && !str.trim().isEmpty())
            {
                ErrorCode = Integer.parseInt(str);
            }
		}
		else if ("Remark".equals(nodeName))
		{
			Remark = parser.nextText();
		}
		else if ("Data".equals(nodeName))
		{
			Data.XMLDecode(parser, "Data");
		}
	}
}
