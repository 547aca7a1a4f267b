/*
 * Base class for packets that read themselves from and write themselves to simple XML. Decoding
 * runs a pull parser until the end tag named by GetRootName and hands each start tag to
 * XMLDecodeProperty. Encoding wraps XMLEncode's output in that root tag, and the WriteXMLValue
 * overloads append child elements. Subclasses supply the hooks GetRootName, XMLDecodeProperty and
 * XMLEncode, which do nothing or return a fixed name here. The two static readers turn a response
 * stream into text.
 */
package com.example.entitybase;

import com.example.classes.HtmlEntities;
import com.example.classes.HttpUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataPacket {
	private static final long serialVersionUID = -7060210544600464481L;
	public static String htmlDecode(InputStream xml)
	{
           InputStreamReader in;
		try {
			in = new InputStreamReader(xml, "UTF-8");
	    	BufferedReader inputSource = new BufferedReader( in );
	    	String line = "", ret = "";
	        // Lines are joined without separators, then the literal string wrapper tags are
	        // removed before entities are decoded.
	        while ( ( line = inputSource.readLine() ) != null )
	        {
	            ret += line;
	        }
	        ret = ret.replace("<string>", "");
	        ret = ret.replace("</string>", "");
	        return HttpUtility.htmlDecode(ret);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading or decoding yields this fixed error XML instead of
			// propagating.
			return "<Error_Result><Msg>处理InputStream时出现异常！</Msg></Error_Result>";
		} 
	}
	/**
	 * 读取InputStream流
	 * 并反转义HTML实体
	 * @param xml InputStream
	 */
	public static String ReadString(InputStream xml)
	{
           InputStreamReader in;
		try {
			in = new InputStreamReader(xml, "UTF-8");
	    	BufferedReader inputSource = new BufferedReader( in );
	    	String line = "", ret = "";
	        while ( ( line = inputSource.readLine() ) != null )
	        {
	            ret += line;
	        }
	        ret = ret.replace("<string>", "");
	        ret = ret.replace("</string>", "");
	        // Same reading as htmlDecode, but entities are decoded with HtmlEntities instead of
	        // HttpUtility.
	        return HtmlEntities.unescapeHtml(ret);

		} catch (Exception e) {
			e.printStackTrace();
			return "<Error_Result><Msg>处理InputStream时出现异常！</Msg></Error_Result>";
		} 
	}
	public void Deserialize(String xMLText) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory factory = null;
		factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();			
		parser.setInput(new StringReader(xMLText));
		XMLDecode(parser,GetRootName());

	}
	public void XMLDecode(XmlPullParser parser,String nodeName) throws XmlPullParserException, IOException
	{
		for (int event=parser.next();event!=XmlPullParser.END_DOCUMENT;event=parser.next() )
		{
			String name=parser.getName();
			// The end check runs before the switch, so the closing tag named nodeName ends the
			// loop, while nested tags with other names reach XMLDecodeProperty on their start
			// tags.
			if(nodeName.equals(name) && event == XmlPullParser.END_TAG)
			{
				break;
			}
			switch (event)
			{
			case XmlPullParser.START_TAG:
					XMLDecodeProperty(parser, name);
				break;
			}
		}
	}
	public void XMLDecodeProperty(XmlPullParser parser,String nodeName) throws XmlPullParserException, IOException
	{
	}
	public void WriteXMLValue(StringBuffer result,String name,String val){
		result.append(String.format("<%1$s>%2$s</%1$s>", name,val));
	}
	public void WriteXMLValue(StringBuffer result,String name,int val){
		// Ints and booleans go through %s, so the name Age with the value 12 appends
		// <Age>12</Age>.
		result.append(String.format("<%1$s>%2$s</%1$s>", name,val));
	}
	public void WriteXMLValue(StringBuffer result,String name,boolean val){
		result.append(String.format("<%1$s>%2$s</%1$s>", name,val));
	}
	public void WriteXMLValue(StringBuffer result,String name,DataPacket data){
		// The packet's XMLRootEncode adds its own root tag inside this one, giving
		// <name><Root>...</Root></name>, unless a subclass such as DataList overrides it.
		result.append(String.format("<%1$s>", name));
		data.XMLRootEncode(result);
		result.append(String.format("</%1$s>",name));
	}
	public void XMLEncode(StringBuffer result){
		
	}
	public String GetXMLText(){
		StringBuffer result=new StringBuffer();
		//如果要所有字段都编码，则使用此方法（不使用XMLEncode）
		this.XMLRootEncode(result);
		
		return  result.toString();
	}
	public void XMLRootEncode(StringBuffer result){
		this.XMLRootEncode(result, this.GetRootName());
	}
	public void XMLRootEncode(StringBuffer result ,String nodeName){
		result.append(String.format("<%1$s>", nodeName));
		this.XMLEncode(result);
		result.append(String.format("</%1$s>",nodeName));
	}
	public String GetRootName()
	{
		return "DataPacket";
	}
}
