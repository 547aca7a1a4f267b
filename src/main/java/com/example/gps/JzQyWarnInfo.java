package com.example.gps;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.example.mytools.UtilTool;

/**
 * The out-of-range warning of witness sampling: the witness position and time against the limits of the server config
 * (jzqyjl metres from the project point, jzqysj hours after the sample date).
 */
public class JzQyWarnInfo {
	private Position position;
	private String nowDate;
	private TimeSpan timeSpan;
	private boolean warnPosition;

	public JzQyWarnInfo(Position position, String sampleDate, int maxDistance, int maxHours) {
		this.position = position;
		Date now = new Date();
		nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		Date from = UtilTool.parseDate(sampleDate);
		// Without a sample date there is no time span to check.
		timeSpan = new TimeSpan(from == null ? now.getTime() : from.getTime(), now.getTime());
		warnPosition = position.getDistance() > maxDistance || timeSpan.deltaF > maxHours;
	}

	/** 偏离距离或时间超出限值 */
	public boolean getWarnPosition() {
		return warnPosition;
	}

	public Position getPosition() {
		return position;
	}

	public String getNowDate() {
		return nowDate;
	}

	public TimeSpan getTimeSpan() {
		return timeSpan;
	}
}
