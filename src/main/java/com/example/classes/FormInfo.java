/*
 * Plain holder for one form's metadata and its elements. Every string field starts empty rather
 * than null, and FindByXmlNodeName does a linear search over ElementList.
 */
package com.example.classes;

import java.util.ArrayList;

/**
 * 表单信息
 */
public class FormInfo {
	private String Guid = "";
	private String FormId = "";
	private String Title = "";
	private String Ver = "";
	private String XmlNodeName = "";
	private String AppId = "";
	/** 服务器当前时间 */
	private String CurrTime = "";
	/** 扩展信息（工程的百度坐标） */
	private String Ext = "";
	/**
	 * Starts as an empty list, so FindByXmlNodeName on a new FormInfo returns null instead of
	 * failing. setElementList replaces the list by reference.
	 */
	private ArrayList<ElementInfo> ElementList = new ArrayList<ElementInfo>();

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getFormId() {
		return FormId;
	}

	public void setFormId(String formId) {
		FormId = formId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getVer() {
		return Ver;
	}

	public void setVer(String ver) {
		Ver = ver;
	}

	public String getXmlNodeName() {
		return XmlNodeName;
	}

	public void setXmlNodeName(String xmlNodeName) {
		XmlNodeName = xmlNodeName;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getCurrTime() {
		return CurrTime;
	}

	public void setCurrTime(String currTime) {
		CurrTime = currTime;
	}

	public String getExt() {
		return Ext;
	}

	public void setExt(String ext) {
		Ext = ext;
	}

	public ArrayList<ElementInfo> getElementList() {
		return ElementList;
	}

	public void setElementList(ArrayList<ElementInfo> elementList) {
		ElementList = elementList;
	}

	/** 按XML节点名称查找要素，找不到返回 null */
	public ElementInfo FindByXmlNodeName(String xmlNodeName) {
		// Returns the first match in list order, so if two elements share a node name the later
		// one is never found. Each element's node name must be non-null, because equals is called
		// on it.
		for (ElementInfo e : ElementList) {
			if (e.getXmlNodeName().equals(xmlNodeName)) {
				return e;
			}
		}
		return null;
	}
}
