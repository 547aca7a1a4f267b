/*
 * Shows a list of strings as rows of the platform simple_list_item_1 layout. The caller's list is
 * kept by reference, so later changes to it appear after notifyDataSetChanged.
 */
package com.example.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 可编辑下拉框的选项适配器
 */
public class DropEditTextAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public DropEditTextAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is. The cast below works because the root of
			// simple_list_item_1 is a TextView.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
