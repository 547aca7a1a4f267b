/*
 * Typed, serializable DataList of ProjectInfo; newInstance returns a fresh ProjectInfo for each
 * new element.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 招标项目列表
 */
public class ProjectInfoList extends DataList<ProjectInfo> implements Serializable {

	private static final long serialVersionUID = -6289222410197922444L;

	@Override
	public ProjectInfo newInstance() {
		return new ProjectInfo();
	}
}
