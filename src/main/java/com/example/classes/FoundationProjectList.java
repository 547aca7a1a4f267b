/*
 * Typed, serializable DataList of FoundationProject; newInstance returns a fresh FoundationProject
 * for each new element.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 地基检测工程列表
 */
public class FoundationProjectList extends DataList<FoundationProject> implements Serializable {

	private static final long serialVersionUID = 6285224101989223310L;

	@Override
	public FoundationProject newInstance() {
		return new FoundationProject();
	}
}
