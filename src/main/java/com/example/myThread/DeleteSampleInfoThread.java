/*
 * Deletes one sample on the server from a worker thread and posts the outcome to the handler.
 * Success sends what 3 with the deleted guid under "result"; failure sends what 2 with the server
 * remark, a connection message or an exception message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 删除样品。成功 what 3，"result" 为删除的样品Guid；失败 what 2，"result" 为错误信息。
 */
public class DeleteSampleInfoThread implements Runnable {
	private Handler handler;
	private String token;
	private String address;
	private String guid;

	public DeleteSampleInfoThread(String address, String token, String guid, Handler handler) {
		this.address = address;
		this.token = token;
		this.guid = guid;
		this.handler = handler;
		// Encoding happens once here, so running the same object again does not encode the token
		// twice.
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// Stays 2 unless the reply's result is exactly "OK".
		msg.what = 2;
		Bundle bundle = new Bundle();
		try {
			ServiceResult r = new ProxyService().DeleteSampleInfo(address, token, guid);
			if (r.getOk()) {
				StringResult data = new StringResult(r.getStream());
				if (data.getResult().equals("OK")) {
					bundle.putString("result", guid);
					msg.what = 3;
				} else {
					bundle.putString("result", data.getRemark());
				}
			} else {
				bundle.putString("result", "连接服务器失败！" + r.getCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("result", "出现异常！" + e.getMessage());
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
