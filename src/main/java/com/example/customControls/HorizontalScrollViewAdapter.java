/*
 * Supplies views for a list of DateItem: getView shows each item's date as centred, padded text.
 * The list is held by reference, so later changes to it show up in getCount and getItem.
 */
package com.example.customControls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entitybase.DateItem;

import java.util.List;

/**
 * MyHorizontalScrollView 的适配器：每个日期一个文字条目
 */
public class HorizontalScrollViewAdapter {
	private Context context;
	private List<DateItem> datas;

	public HorizontalScrollViewAdapter(Context context, List<DateItem> datas) {
		this.context = context;
		this.datas = datas;
	}

	public int getCount() {
		return datas.size();
	}

	public DateItem getItem(int position) {
		return datas.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(20, 10, 20, 10);
		tv.setText(getItem(position).getDate());
		return tv;
	}

	public void setSelectedTextColor(View view, int color) {
		((TextView) view).setTextColor(color);
	}
}
