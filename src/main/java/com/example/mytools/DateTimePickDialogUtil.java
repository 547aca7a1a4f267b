/*
 * Shows a dialog with a date picker stacked above a 24-hour time picker and, on confirm, writes
 * the chosen minute to an EditText as yyyy-MM-dd HH:mm. The constructor parses the initial text
 * into the instance's calendar. dateTimePicKDialog seeds the pickers from that calendar, and the
 * positive button writes back into the same calendar. A second call on one instance therefore
 * starts from the last confirmed value.
 */
package com.example.mytools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从初始文字（yyyy-MM-dd HH:mm，无效则取当前时间）开始，确定后写回输入框
 */
public class DateTimePickDialogUtil {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private Activity activity;
	private Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		try {
			// A null or unparsable initial value throws here and is swallowed, which leaves the
			// calendar at the time of construction.
			calendar.setTime(FORMAT.parse(initDateTime));
		} catch (Exception e) {
			// 无效的初始值：取当前时间
		}
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		// DatePicker months are zero-based like Calendar.MONTH, so the value passes straight
		// through. No change listener is attached because the pickers are only read on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		new AlertDialog.Builder(activity).setTitle("设置日期时间").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Seconds and milliseconds stay as they were in the calendar, but the
						// output format drops them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(FORMAT.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
