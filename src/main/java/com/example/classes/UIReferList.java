/*
 * A list of UIRefer spinner reference entries; newInstance gives the base empty items, and
 * GetRootName names the root "ReferList".
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * Spinner选项参考信息集合
 */
public class UIReferList extends DataList<UIRefer> implements Serializable {

	private static final long serialVersionUID = 1224101085542324510L;

	@Override
	public UIRefer newInstance() {
		return new UIRefer();
	}

	@Override
	public String GetRootName() {
		return "ReferList";
	}
}
