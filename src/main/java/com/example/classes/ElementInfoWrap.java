/*
 * Keyed by a master element's node name and its value. The relations map starts empty, and callers
 * fill it through getRelations, keyed by the dependent element's node name.
 */
package com.example.classes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级关系：主要素(XmlNodeName)取值 value 时，各从要素(XmlNodeName)可选的选项
 */
public class ElementInfoWrap {
	private String xmlNodeName;
	private String value;
	private Map<String, List<OptionInfo>> relations = new HashMap<String, List<OptionInfo>>();

	public ElementInfoWrap(String xmlNodeName, String value) {
		this.xmlNodeName = xmlNodeName;
		this.value = value;
	}

	public String getXmlNodeName() {
		return xmlNodeName;
	}

	public String getValue() {
		return value;
	}

	public Map<String, List<OptionInfo>> getRelations() {
		return relations;
	}
}
