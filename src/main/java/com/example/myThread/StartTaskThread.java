/*
 * Runs one start-task call to the proxy service on a worker thread and reports the outcome to the
 * Handler as exactly one Message. The Message has what 1 and a success text under "result" when
 * the service answers OK. Otherwise it has what 0 and an "error" text, covering a non-OK service
 * result, a non-OK StringResult, or any exception.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class StartTaskThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String taskGuid;

	public StartTaskThread(String address, String token, String taskGuid, Handler h) {
		this.token = token;
		this.address = address;
		this.handler = h;
		this.taskGuid = taskGuid;
		// Only a token that contains '+' is URL-encoded; any other token is sent exactly as given.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// what starts at 0 so that every failure branch below can send the message as is; only the
		// OK branch sets it to 1.
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.StartTask(address, token, taskGuid);
			if (r.getOk()) {
				StringResult data = new StringResult(r.getStream());
				// The response stream is closed once the StringResult has been built from it,
				// before the result is checked.
				r.getStream().close();
				// A successful HTTP-level call can still carry a non-OK result string; that string
				// is passed through as the error text.
				if (!data.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					bundle.putString("error", data.getResult());
					msg.setData(bundle);
					this.handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", "提交成功！");
					msg.setData(bundle);
					msg.what = 1;
					this.handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				// A failed call reports both the proxy's message and its numeric code.
				bundle.putString("error", "错误消息：" + r.getMessage() + ",错误码：" + r.getCode());
				msg.setData(bundle);
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error", "连接服务器异常！" + e.getMessage());
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}
	}
}
