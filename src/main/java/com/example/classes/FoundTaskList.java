/*
 * Typed, serializable DataList of FoundTask; newInstance returns a fresh FoundTask for each new
 * element.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 地基检测任务列表（经Intent传递，须可序列化）
 */
public class FoundTaskList extends DataList<FoundTask> implements Serializable {

	private static final long serialVersionUID = 6224101085542324510L;

	@Override
	public FoundTask newInstance() {
		return new FoundTask();
	}
}
