/*
 * Wraps one date string as a data item for the date scroller.
 */
package com.example.entitybase;

/**
 * 日期条目（MyHorizontalScrollView 的数据项）
 */
public class DateItem extends DataPacket {

	private String date;

	public DateItem(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}
}
