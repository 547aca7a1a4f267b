/*
 * Measures its height with a very large AT_MOST limit, so the grid reports the full height of all
 * its rows. The right shift by 2 keeps the value within MeasureSpec's size bits.
 */
package com.example.classes;

import android.content.Context;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：自身不滚动，高度展开显示全部项
 */
public class MyGridView extends GridView {
	public MyGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
