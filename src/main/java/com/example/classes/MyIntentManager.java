/*
 * Keyed by permission code. Adding another item with the same code replaces the earlier one but
 * keeps its original position.
 */
package com.example.classes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 菜单项按权限码保存，保持加入顺序（按钮依次填充）
 */
public class MyIntentManager {
	private Map<String, MyIntent> datas = new LinkedHashMap<String, MyIntent>();

	public void add(MyIntent item) {
		datas.put(item.getRight(), item);
	}

	public Map<String, MyIntent> getDatas() {
		return datas;
	}
}
