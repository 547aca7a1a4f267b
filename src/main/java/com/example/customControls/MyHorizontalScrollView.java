/*
 * Shows a horizontal strip of items built from an adapter inside the view's first child, which
 * must be a LinearLayout. initDatas measures one item's height, then loadItem rebuilds every item
 * view and pairs each view with its DateItem in mViewPos. A tap finds the pair for the tapped view
 * and marks it selected. All items are then recolored so only the selected one has red text, and
 * the view and its data go to the listener. Each load selects the last item the same way, so a
 * listener set before loading is called at once.
 */
package com.example.customControls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.example.entitybase.DateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @title  自定义水平滚动控件
 * @explain 自定义水平滚动控件
 */
public class MyHorizontalScrollView extends HorizontalScrollView implements
		View.OnClickListener {
	private static final String TAG = "MyHorizontalScrollView";
	// 条目点击的回调接口
	private OnItemClickListener mOnClickListener;
	// 安装数据源的适配器
	private HorizontalScrollViewAdapter mAdapter;
	// 子View的宽和高
	private int mChildWidth, mChildHeight;
	// 屏幕的宽度
	private int mScreenWidth;
	// 容器
	private LinearLayout mContainer;
	// 一个屏幕最多显示多少个
	private int mCountOneScreen;
	// 保存View与数据的对应关系
	private List<ViewData> mViewPos = new ArrayList<ViewData>();
	/**
	 * Pair whose view gets red text in resetColor; null until a load selects an item.
	 */
	private ViewData selectedView;
	/**
	 * @title 界面接口
	 * @explain 界面接口
	 */
	public interface OnItemClickListener {
		void onClick(View view, DateItem index);// 设置回调方法
	}

	// 设置条目点击的回调接口
	public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	/**
	 * @title 设置屏幕宽度
	 * @explain 宽度嵌套滚动框
	 * @param context
	 * @param attrs
	 */
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
	}
	private DisplayMetrics outMetrics;
	/**
	 * Linear search by equals; returns null when the view was not added by loadItem.
	 */
	private ViewData find(View v){
		ViewData vd = null;
		for (ViewData entry : mViewPos) {
			if(entry.view.equals(v)){
				vd = entry;
				break;
			}
		}
		return vd;
	}
	/**
	 * @title 一屏最多显示个数
	 * @explain 一屏最多显示个数
	 * @param mChildWidth
	 * @return
	 */
	public int getmCountOneScreen(int mChildWidth){
		this.mChildWidth = mChildWidth;
		// Screen pixels divided by the child width scaled by density, truncated, minus two; e.g.
		// width 1080, density 3, child 60 gives 1080/180 = 6, so 4.
		mCountOneScreen = (int) (mScreenWidth / (this.mChildWidth * outMetrics.density)) - 2;
		return mCountOneScreen;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Refreshed on each measure pass so mContainer follows the current first child.
		mContainer = (LinearLayout) getChildAt(0);

	}
	
	/**
	 * @title 初始化组件
	 * @explain 初始化组件
	 * @param mAdapter
	 */
	public void initDatas(HorizontalScrollViewAdapter mAdapter) {
		this.mAdapter = mAdapter;
		// An empty adapter returns before touching the container, so the views already shown and
		// the selection stay as they were.
		if(mAdapter.getCount() == 0){
			return;
		}
		
		mContainer = (LinearLayout) getChildAt(0);
		// This view serves only the height measurement; loadItem removes it with all other
		// children before adding the real items.
		View view = mAdapter.getView(0, null, mContainer);
		mContainer.addView(view);
		// Measured only once, unbounded in both directions, so later adapters reuse the first
		// height.
		if (mChildHeight == 0) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			mChildHeight = view.getMeasuredHeight();
		}
		loadItem();
	}
	/**
	 * @title  添加初始化组件配置
	 * @explain 
	 */
	public void loadItem() {
		mContainer = (LinearLayout) getChildAt(0);
		// Clearing views and pairs together keeps mViewPos matching the container's children one
		// to one.
		mContainer.removeAllViews();
		mViewPos.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, mContainer);
			view.setOnClickListener(this);
			mContainer.addView(view);
			mViewPos.add(new ViewData(view, mAdapter.getItem(i)));
		}
		setLastSelected();
	}
	/**
	 * @title 重置颜色
	 * @explain 选中项文字为红色，其余为黑色
	 */
	public void resetColor(){
		for (int i = 0; i < mContainer.getChildCount(); i++){
			View view = mContainer.getChildAt(i);
			view.setBackgroundColor(Color.WHITE);
			// Compared by reference, so only the exact view object stored in the selected pair
			// turns red.
			if(selectedView != null && selectedView.view == view){
				mAdapter.setSelectedTextColor(view, Color.RED);
			}else{
				mAdapter.setSelectedTextColor(view, Color.BLACK);
			}
		}
	}
	/**
	 * @title  视图与数据
	 * @explain 保存子视图及其对应数据
	 */
	public class ViewData{
		public View view;
		public DateItem Data;
		public ViewData(View v,DateItem d){
			this.view = v;
			this.Data = d;
		}
	}
	/**
	 * @title 条目点击
	 * @explain 条目点击
	 */
	@Override
	public void onClick(View v) {
		ViewData vd = find(v);
		onClick(vd);
	}
	public void onClick(ViewData vd) {
		selectedView = vd;
		resetColor();
		if (mOnClickListener != null) {
			mOnClickListener.onClick(vd.view, vd.Data);
		}
	}
	private void setLastSelected(){
		// With no items nothing is selected and the listener is not called.
		if(mViewPos.size() != 0){
			ViewData vd = mViewPos.get(mViewPos.size() - 1);
			onClick(vd);
		}
	}

}
