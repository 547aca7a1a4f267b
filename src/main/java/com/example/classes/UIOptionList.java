/*
 * A list of UIOption entries under the XML root "OptionList"; newInstance supplies an empty
 * UIOption, and ToArrayOfName returns the option names in list order.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spinner控件选项集合
 * @describe UIOptionList
 */
public class UIOptionList extends DataList<UIOption> implements Serializable {


	private static final long serialVersionUID = 2332323286756L;

	@Override
	public UIOption newInstance() {
		return new UIOption();
	}
	
	public ArrayList<String> ToArrayOfName(){
		ArrayList<String> result = new ArrayList<String>();
		// An empty list gives an empty, non-null result.
		for (UIOption option : Datas) {
			result.add(option.getName());
		}
		return result;
	}	

	@Override
	public String GetRootName() {
		return "OptionList";
	}
	
}
