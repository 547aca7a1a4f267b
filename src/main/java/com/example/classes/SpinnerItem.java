/*
 * A spinner entry that keeps only the name, which serves as both the shown text and the value.
 */
package com.example.classes;

/**
 * 下拉框项：显示与保存的都是名称
 */
public class SpinnerItem {
	private String name;

	public SpinnerItem(String guid, String foreignKey, String name) {
		this.name = name;
	}

	public String getValue() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
