/*
 * A list of UIView entries under the XML root "ViewList", with lookups of a view by one id or by
 * several ids.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 当前作业顺序信息集合
 * @describe UIViewList
 */
public class UIViewList extends DataList<UIView> implements Serializable {

	private static final long serialVersionUID = 4747903922918762667L;

	@Override
	public UIView newInstance() {
		return new UIView();
	}
	
	public UIView FindById(int id) {
		UIView result = null;
		for(UIView item : GetDats()) {
			// Linear search that returns the first view with the id, or null when none has it.
			if (item.getUId() == id) {
				result = item;
				break;
			}
		}
		return result;
	}
	
	public UIViewList FindById(String ids) {
		UIViewList result = new UIViewList();
		if (ids==null || "".equals(ids)) {
			return result;
		}
		
		// split takes a regular expression, so the pipe is escaped; "3|7" yields ids 3 and 7. Ids
		// with no matching view are skipped, and a non-numeric part throws NumberFormatException.
		String[] relatedIDs = ids.split("\\|");
		for(String item : relatedIDs) {
			int id = Integer.valueOf(item);
			UIView view = this.FindById(id);
			if (view != null) {
				result.GetDats().add(view);
			}
		}
		
		return result;
	}
	

	@Override
	public String GetRootName() {
		return "ViewList";
	}
	
}
