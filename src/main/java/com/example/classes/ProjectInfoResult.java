/*
 * Parses a Message reply whose Data holds a ProjectInfoList. The stream constructor HTML-decodes
 * the whole input and deserializes it, sending Result, ErrorCode and Remark to fields and Data to
 * the list's own decoder.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 招标项目返回结果
 */
public class ProjectInfoResult extends DataPacket implements Serializable {
	
	private static final long serialVersionUID = 8242204231915424924L;
	
    private String Result;

    private int ErrorCode;

    private String Remark;

    private ProjectInfoList Data;
    
    public ProjectInfoResult()
    {
    	// Data starts as an empty list, so getData is non-null even when a reply lacks Data.
    	this.Data = new ProjectInfoList();
    }
    
	public ProjectInfoResult(InputStream in) throws XmlPullParserException, IOException
    {
        // this() must run first so that Data exists before Deserialize reaches the Data element.
        this();
        
        String html = htmlDecode(in);
        this.Deserialize(html);
    }

	public String getResult() {
		return Result;
	}

	public ProjectInfoList getData() {
		return Data;
	}

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if("Result".equals(name)){
			this.Result = parser.nextText();
		}else if("ErrorCode".equals(name)){
			String temp = parser.nextText();
			// A blank or missing ErrorCode leaves the field at 0.
			if(temp != null && !temp.trim().isEmpty()){
				this.ErrorCode = Integer.parseInt(temp);
			}
			
		}else if("Remark".equals(name)){
			this.Remark = parser.nextText();
		}else if("Data".equals(name)){
			this.Data.XMLDecode(parser, "Data");
		}

	}
}
