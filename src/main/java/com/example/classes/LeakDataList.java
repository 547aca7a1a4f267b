/*
 * Serializable list of LeakData records, whose newInstance override returns a new LeakData each
 * time it is called.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 渗漏防治记录集合
 * 
 */
public class LeakDataList extends DataList<LeakData> implements Serializable
{
	private static final long serialVersionUID = -6282241054423450L;

	@Override
	public LeakData newInstance()
	{
		return new LeakData();
	}
}
