/*
 * Typed, serializable DataList of EntryMaterial; newInstance returns a fresh EntryMaterial for
 * each new element.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 进场材料列表
 */
public class EntryMaterialList extends DataList<EntryMaterial> implements Serializable {
	private static final long serialVersionUID = 3184207351948213001L;

	@Override
	public EntryMaterial newInstance() {
		return new EntryMaterial();
	}
}
