/*
 * Holds one form element decoded from XML: its display data, its value and a type string of
 * "|"-separated segments that drive lookups. XMLDecodeProperty fills fields from child nodes, and
 * the getXMLText methods turn values back into XML nodes. The Parcelable members carry the object
 * between Android components. The segment helpers split the type again on each call and number
 * segments from zero. The static methods work over whole element lists.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;
import com.example.mytools.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementInfo extends DataPacket implements Serializable,
		Parcelable {
	private static final long serialVersionUID = -6289222410198922451L;
	private String _guid;// UID
	private String _elementId;// 要素ID
	private String _title;// 标题
	private String _xmlNodeName;// XML节点名称
	private int _orderId;// 排序ID
	/**
	 * For "a|1|Color|K", segment 1 is "1" and segment 2 is "Color".
	 */
	private String _type;// 类型，以“|”分隔的各位
	private String _description;// 描述
	private String _splitchar;// 分隔符
	private String _formGuid;// 表单UID
	private String _value;// 要素值
	private String _tag;// 标签
	private OptionInfoList _Options;// 选项信息集合
    private String _buildGuid;
	/**
	 * Strings start empty rather than null, so getters and the split-based helpers work on a fresh
	 * instance; the options list starts empty so XMLDecodeProperty can decode into it.
	 */
	public ElementInfo() {
		_guid = "";
		_elementId = "";
		_title = "";
		_xmlNodeName = "";
		_type = "";
		_description = "";
		_splitchar = "";
		_formGuid = "";
		_orderId = 0;
		_value = "";
		_tag = "";
		_Options = new OptionInfoList();
	}

	/**
	 * UID
	 * 
	 * @return
	 */
	public String getGuid() {
		return _guid;
	}

	public void setGuid(String Guid) {
		this._guid = Guid;
	}

	/**
	 * 要素ID
	 * 
	 * @return
	 */
	public String getElementId() {
		return _elementId;
	}

	public void setElementId(String ElementId) {
		this._elementId = ElementId;
	}

	/**
	 * 标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return _title;
	}

	public void setTitle(String Title) {
		this._title = Title;
	}

	/**
	 * XML节点名称
	 * 
	 * @return
	 */
	public String getXmlNodeName() {
		return _xmlNodeName;
	}

	public void setXmlNodeName(String XmlNodeName) {
		this._xmlNodeName = XmlNodeName;
	}

	/**
	 * 排序ID
	 * 
	 * @return
	 */
	public int getOrderId() {
		return _orderId;
	}

	public void setOrderId(int OrderId) {
		this._orderId = OrderId;
	}

	/**
	 * 类型
	 * 
	 * @return
	 */
	public String getType() {
		// A null type is reported as an empty string.
		return _type == null ? "" : _type;
	}

	public void setType(String Type) {
		this._type = Type;
	}

	/**
	 * 描述
	 * 
	 * @return
	 */
	public String getDescription() {
		return _description;
	}

	public void setDescription(String Description) {
		this._description = Description;
	}

	/**
	 * 分隔符
	 * 
	 * @return
	 */
	public String getSplitchar() {
		return _splitchar;
	}

	public void setSplitchar(String Splitchar) {
		this._splitchar = Splitchar;
	}

	/**
	 * 表单UID
	 * 
	 * @return
	 */
	public String getFormGuid() {
		return this._formGuid;
	}

	public void setFormGuid(String FormGuid) {
		this._formGuid = FormGuid;
	}

	/**
	 * 要素值
	 * 
	 * @return
	 */
	public String getValue() {
		return this._value;
	}

	public void setValue(String Value) {
		this._value = Value;
	}

	/**
	 * 标签
	 * 
	 * @return
	 */
	public String getTag() {
		return _tag;
	}

	public void setTag(String tag) {
		this._tag = tag;
	}

	/**
	 * 选项信息集合
	 * 
	 * @return
	 */
	public OptionInfoList getOptions() {
		return this._Options;
	}

	public void setOptions(OptionInfoList Options) {
		this._Options = Options;
	}

	// 获取XML节点字符串(封套包括要素值)
	public String getXMLText() {
		// For node name "Color" and value "Red" this yields "<Color>Red</Color>"; the value is
		// inserted as is.
		return String.format("<%1$s>%2$s</%1$s>", this._xmlNodeName,
				this._value);
	}

    // 获取XML节点字符串
    public String getXMLNode(String value) {
        // Same shape as getXMLText(), but with the given value; the stored value is left
        // untouched.
        return String.format("<%1$s>%2$s</%1$s>", this._xmlNodeName,
                value);
    }
	// 判断类型第pos位是否包含字符串txt
	public boolean TypeContain(int pos, String txt) {
		boolean r = false;

		// split drops trailing empty segments, so "a|b|" gives two segments and pos 2 returns
		// false; pos must not be negative, because only the upper bound is checked.
		String[] ss = _type.split("\\|");
		if (ss.length - 1 >= pos) {
			String s = ss[pos];
			r= s.contains(txt);
		}

		return r;
	}
    // 获取类型第pos位的字符串，不存在时返回空串
	public String GetSubType(int pos) {
		// For type "a|1|Color", pos 2 gives "Color" and pos 3 gives "".
		String r = "";

		String[] ss = _type.split("\\|");
		if (ss.length - 1 >= pos) {
			r = ss[pos];
		}

		return r;
	}
    // 从类型第pos位起，对每一位字符串依次调用h.Handle()
	public void IterationForeignKey(int pos, IThenHandle h) {
		// A null handler makes this a no-op; pos 3 on "a|2|Color|K1|K2" calls Handle("K1") then
		// Handle("K2").
		if (h != null) {
			String[] ss = _type.split("\\|");
			if (ss.length - 1 >= pos) {
				for (int i = pos; i < ss.length; i++) {
					h.Handle(ss[i]);
				}
			}
		}
	}

	// 获取要素集合的XML字符串封套
	public static String getXMLText(List<ElementInfo> dataList) {
		// Wraps each element's node, in list order, in a fixed root element; an empty list yields
		// just the opening and closing root tags.
		StringBuffer sb = new StringBuffer();
		sb.append("<样品>");
		for (ElementInfo data : dataList) {

            if (data.getType() != null){
                sb.append(data.getXMLText());
            }

		}
		sb.append("</样品>");
		return sb.toString();
	}

	// 获取要素集合和AppendText的XML字符串封套
	public static String getXMLText(List<ElementInfo> dataList, String appendText) {
		StringBuffer sb = new StringBuffer();
		sb.append("<样品>");
		for (ElementInfo data : dataList) {
            if (data.getType() != null){
                sb.append(data.getXMLText());
            }

		}
		// appendText goes in raw, after all element nodes and before the closing root tag.
		sb.append(appendText);
		sb.append("</样品>");
		return sb.toString();
	}

	@Override
	public String GetRootName() {
		return "Element";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		// Each recognised child name fills one field from its text; other names are ignored, so
		// guid, order and tag never come from here. Options is decoded by the list itself from the
		// current parser position.
		if ("EId".equals(nodeName)) {
			this._elementId = parser.nextText();
		} else if ("Title".equals(nodeName)) {
			this._title = parser.nextText();
		} else if ("Name".equals(nodeName)) {
			this._xmlNodeName = parser.nextText();
		} else if ("Type".equals(nodeName)) {
			this._type = parser.nextText();
		} else if ("Desc".equals(nodeName)) {
			this._description = parser.nextText();
		} else if ("Splitchar".equals(nodeName)) {
			this._splitchar = parser.nextText();
		} else if ("Value".equals(nodeName)) {
			this._value = parser.nextText();
		} else if ("Options".equals(nodeName)) {
			this._Options.XMLDecode(parser, nodeName);
		}
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<ElementInfo> CREATOR = new Parcelable.Creator<ElementInfo>() {
		public ElementInfo createFromParcel(Parcel in) {
			return new ElementInfo(in);
		}

		public ElementInfo[] newArray(int size) {
			return new ElementInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven strings, then the options list; the private Parcel constructor must read them
	 * in exactly this order, or fields shift.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 封装	
		dest.writeString(_elementId);
		dest.writeString(_title);
		dest.writeString(_xmlNodeName);
		dest.writeString(_type);
		dest.writeString(_description);
		dest.writeString(_splitchar);
		dest.writeString(_value);
		dest.writeParcelable(_Options, flags);
	}

	/**
	 * 按writeToParcel()的写入顺序从Parcel读取数据
	 * 
	 * @param in
	 *            打开的一个Parcel
	 */
	private ElementInfo(Parcel in) {
		_elementId = in.readString();
		_title = in.readString();
		_xmlNodeName = in.readString();
		_type = in.readString();
		_description = in.readString();
		_splitchar = in.readString();
		_value = in.readString();
		// The list's class loader is passed so its Parcelable creator can be found.
		_Options = in
				.readParcelable(OptionInfoList.class.getClassLoader());
	}
    // 根据xmlNodeName 设置要素值
    public static boolean assignXmlValue(List<ElementInfo> elementList, String xmlNodeName, String val){
        // Compares node names through StringUtils.equalsIgnoreCase and sets only the first match;
        // it returns false and changes nothing when no element matches or the list is empty.
        boolean result=false;
        for (ElementInfo item :elementList){
            if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), xmlNodeName)){
                item.setValue(val);
                result=true;
                break;
            }
        }
        return result;
    }
	// 表示迭代类型各位字符串的方法
	public interface IThenHandle {
		public abstract void Handle(String fkStr);
	}
}
