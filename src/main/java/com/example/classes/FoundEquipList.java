/*
 * Typed, serializable DataList of FoundEquip; newInstance returns a fresh FoundEquip for each new
 * element.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 检测设备列表
 */
public class FoundEquipList extends DataList<FoundEquip> implements Serializable {

	private static final long serialVersionUID = 7224101085542324510L;

	@Override
	public FoundEquip newInstance() {
		return new FoundEquip();
	}
}
