/*
 * Holds a typed list of packets decoded from XML, with a cursor for stepping through them, and
 * writes the list back as XML. XMLDecode creates an item through newInstance whenever a start tag
 * matches the item root name, and lets that item read its own subtree. Other start tags go to
 * XMLDecodeProperty. The Index field is the shared cursor moved by getFirst, getNext and
 * getPrevious, and get turns any index outside the list into null.
 */
package com.example.entitybase;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataList<T extends DataPacket> extends DataPacket implements Serializable{
	private static final long serialVersionUID = 345L;
	protected ArrayList<T> Datas =  new ArrayList<T>();
	protected int Index;
	public ArrayList<T> GetDats()
	{
		return Datas;
	}
	public int getIndex()
	{
		return Index;
	}
	/**
	 * 只保留最后一个datas里的数据，其他的删除
	 * */
	public void retainLast()
	{
		// Removes from the second-to-last index down to zero so the indices not yet removed stay
		// valid; with three items it removes index 1 then 0, leaving the former last item.
		if (Datas.size()>1)
		{
			for(int i=Datas.size()-2;i>=0;i--)
			{
				Datas.remove(i);
			}
		}
	}
	@Override
	public void Deserialize(String xMLText) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory factory = null;
		factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();			
		parser.setInput(new StringReader(xMLText));
		// An empty node name means no end tag stops decoding early, so the whole document is read.
		XMLDecode(parser,"");

	}
	@Override
	public void XMLDecode(XmlPullParser parser,String nodeName) throws XmlPullParserException, IOException
	{
		// newInstance returns null here, so a subclass has to override it; this first instance is
		// only used for its GetRootName.
		T data=newInstance();
		for (int event=parser.next();event!=XmlPullParser.END_DOCUMENT;event=parser.next() )
		{
			String name=parser.getName();
			switch (event)
			{
			case XmlPullParser.START_TAG:
				if(data.GetRootName().equals(name))
				{
					data=newInstance();
					data.XMLDecode(parser, name);
					Datas.add(data);
				}
				else
				{
					XMLDecodeProperty(parser, name);
				}
				break;
			case XmlPullParser.END_TAG:
				if (!"".equals(nodeName) && name.equals(nodeName))
				{
					return ;
				}
				break;
			}
		}
	}
	public T newInstance()
	{
		return null;
	}
	public int size()
	{
		return Datas.size();
	}
	public T get(int position)
	{
		if (position>=0 && position < Datas.size())
		{
			return Datas.get(position);
		}
		else return null;
	}
	public T getPrevious()
	{
		if (Index!=-1)
		{
			Index--;
		}
		return get(Index);
	}
	public T getNext()
	{
		// Index stops at size, so with two items and Index 0 successive calls return the second
		// item, then null, then null again.
		if (Index!=this.size())
		{
			Index++;
		}
		return get(Index);
	}
	public boolean hasPrevious()
	{
		return (Index>0 && this.size()>0);
	}
	public boolean hasNext()
	{
		return (Index<this.size()-1);
	}
	public  T getFirst()
	{
		if (this.size()>0)
		{
			Index=0;
			return get(Index);
		}
		else
			return null;
	}
	public void delete(int index)
	{
		Datas.remove(index);
	}
	@Override
	public String GetXMLText(){
		StringBuffer result=new StringBuffer();
		result.append(String.format("<%1$s>", this.GetRootName()));
		//如果要所有字段都编码，则使用此方法（不使用XMLEncode）
		this.XMLRootEncode(result);
		result.append(String.format("</%1$s>",this.GetRootName()));
		return  result.toString();
	}
	@Override
	public void XMLRootEncode(StringBuffer result){
		for(T t:this.GetDats()){
			t.XMLRootEncode(result);
		}
	}
}
