/*
 * Decodes a "Message" response whose Result, ErrorCode and Remark describe the outcome and whose
 * Data element holds a list of FoundTask records. The InputStream constructor reads the whole
 * stream into a string with the inherited htmlDecode, then parses it with Deserialize, which
 * drives XMLDecodeProperty.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *         基础处理任务结果集
 */
public class FoundTaskResult extends DataPacket implements Serializable {
	
	/**
	 * Value of Result that marks a successful response; compare with OK.equals(getResult()).
	 */
	public static String OK = "OK";
	
	public FoundTaskResult() { }
	
	public FoundTaskResult( InputStream in ) throws XmlPullParserException, IOException {
		this();

        String strDataSets = htmlDecode( in );

        Deserialize( strDataSets );
	}
	
	private static final long serialVersionUID = 3433232L;
	
	//Result
	private String Result;
	public String getResult() { return Result; }
	public void setResult( String _value ) { Result = _value; }
	
	//ErrorCode
	private int ErrorCode;
	public int getErrorCode() { return ErrorCode; }
	public void setErrorCode( int _value ) { ErrorCode = _value; }
	
	//Data
	private FoundTaskList Data = new FoundTaskList();
	public FoundTaskList getData() { return Data; }
	public void setData( FoundTaskList _value ) { Data = _value; }
	
	//Remark
	private String Remark;
	public String getRemark() { return Remark; }
	public void setRemark( String _value ) { Remark = _value; }
	
	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty( XmlPullParser parser, String Name ) throws XmlPullParserException, IOException {
		if ( "Result".equals( Name ) ){
			Result = parser.nextText();
		}
		else if ( "ErrorCode".equals( Name ) ){
			// An empty <ErrorCode/> yields blank text, so ErrorCode stays 0; non-numeric text
			// throws NumberFormatException.
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				ErrorCode = Integer.parseInt( text );
			}
		}
		else if ( "Remark".equals( Name ) ){
			Remark = parser.nextText();
		}
		else if ( "Data".equals( Name ) ) {
			// Hands the parser to the list, which reads the nested task records up to the end of
			// this Data element.
			Data.XMLDecode( parser, "Data" );
		}
	}
	
	
}
