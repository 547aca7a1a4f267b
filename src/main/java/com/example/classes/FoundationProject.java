/*
 * Holds one foundation project, a Guid and a ProjectName, decoded from XML by element name. Unlike
 * the task record, its fields start as null, so an element absent from the XML leaves its getter
 * returning null.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *         地基工程实体类
 */
// <FoundationProject>
// <Guid>GUID</Guid>
// <ProjectName>项目名称</ProjectName>
// </FoundationProject>
public class FoundationProject extends DataPacket implements Serializable {

	private static final long serialVersionUID = -628522410198922331L;

	// Guid
	private String Guid;

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String _value) {
		Guid = _value;
	}

	// ProjectName
	private String ProjectName;

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String _value) {
		ProjectName = _value;
	}

	@Override
	public String GetRootName() {
		return "FoundationProject";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String Name)
			throws XmlPullParserException, IOException {
		// Any other element name is ignored.
		if ("Guid".equals(Name)) {
			Guid = parser.nextText();
		} else if ("ProjectName".equals(Name)) {
			ProjectName = parser.nextText();
		}
	}

}
