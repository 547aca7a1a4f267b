/*
 * Sends a sample's position-warning audit to the proxy service on a worker thread and reports back
 * to the Handler. The audit carries the warning position, the latitude, longitude and distance,
 * the time delta and the current date. A null or empty reply message is reported as success with
 * what 31 and the sample's name and guid. Any non-empty message is reported as failure with what
 * 32 and the name plus the message under "error".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.gps.JzQyWarnInfo;
import com.example.mytools.StringUtils;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

public class WitnessDataThread implements Runnable {

	private String sampleId;
	private String sampleName;
	private String address;
	private String token;
	private JzQyWarnInfo warnInfo;
	private Handler handler;

	public WitnessDataThread(String id, String sampleName, String address, String token, JzQyWarnInfo warnInfo,
			Handler handler) {
		this.sampleId = id;
		this.sampleName = sampleName;
		this.address = address;
		this.token = token;
		this.warnInfo = warnInfo;
		this.handler = handler;
	}

	@Override
	public void run() {

		ProxyService proxy = new ProxyService();
		ServiceResult result = proxy.AuditSampleInfo(address, token, sampleId, warnInfo.getWarnPosition(),
				warnInfo.getPosition().getLatitude(), warnInfo.getPosition().getLongitude(),
				warnInfo.getPosition().getDistance(), warnInfo.getTimeSpan().deltaF, warnInfo.getNowDate());
		if (result.getOk()) {
			// The body is read into the message, and the stream closed, only for an OK result;
			// otherwise the message is whatever the proxy set.
			result.parseMessage(true);
		}
		Message msg = handler.obtainMessage();
		// The outcome is judged by the message text alone, not by getOk().
		if (StringUtils.isNullOrEmpty(result.getMessage())) {
			Bundle bd = new Bundle();
			bd.putString("uniqueName", this.sampleName);
			bd.putString("guid", this.sampleId);
			msg.setData(bd);
			msg.what = 31;
		} else {
			Bundle bd = new Bundle();
			bd.putString("uniqueName", this.sampleName);
			bd.putString("error", result.getMessage());
			msg.setData(bd);
			msg.what = 32;
		}
		handler.sendMessage(msg);
	}
}
