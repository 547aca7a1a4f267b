/*
 * A list of Laboratory records whose newInstance gives the base DataList an empty Laboratory, plus
 * a linear lookup by Guid.
 */
package com.example.map;

import com.example.entitybase.DataList;

import java.io.Serializable;

public class LaboratoryList extends DataList<Laboratory> implements
		Serializable {
	public LaboratoryList() {
		super();
	}

	@Override
	public Laboratory newInstance() {
		return new Laboratory();
	}

	/**
	 * Returns the first element whose Guid equals guid exactly, or null when none matches or the
	 * list is empty.
	 */
	public Laboratory Find(String guid) {
		Laboratory sample = null;
		for (Laboratory s : this.GetDats()) {
			if (s.getGuid().equals(guid)) {
				sample = s;
				break;
			}
		}
		return sample;
	}

}
