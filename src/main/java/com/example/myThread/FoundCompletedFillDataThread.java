/*
 * Submits the filled-in data of a completed task, together with its app state, and reports the
 * outcome to a Handler. run() sends everything through ProxyService.FoundCompletedFillData, reads
 * the reply as a StringResult and closes the stream. One Message goes out on every path, with what
 * left at 0. "goBack" is true only when the parsed result equals StringResult.OK, and "result"
 * holds either the success text or the error.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class FoundCompletedFillDataThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String taskGuid;
	private String appState;
	private String data;

	/**
	 * data is logged and then sent; ProxyService encodes it. Here only a token with '+' is encoded.
	 */
	public FoundCompletedFillDataThread(String address, String token,
			String guid, String appState, String data, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.taskGuid = guid;
		this.appState = appState;
		this.data = data;
		Log.i("FoundCompletedFillDataThread->data", data);
		// token must be non-null, because indexOf is called on it; a '+' left raw would be read as
		// a space in a form-encoded query.
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);

	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// what stays 0 in every branch; the success signal is the goBack flag in the Bundle.
		msg.what = 0;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.FoundCompletedFillData(this.address,
					this.token, this.taskGuid, this.appState, this.data);
			//判断是否连接成功
			if (sr.getOk()) {
				
				// Built from the open stream, so it is created before the stream is closed.
				StringResult p = new StringResult(sr.getStream());
				sr.getStream().close();
				
				//判断结果是否有数据包含的错误
				if (!p.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					// When the parsed result is not OK, it is forwarded unchanged as the message
					// text.
					bundle.putString("result", p.getResult());
					bundle.putBoolean("goBack", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					//提交成功
					Bundle bundle = new Bundle();
					bundle.putString("result", "提交成功！");
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result", "错误消息："+sr.getMessage()+",错误码："+sr.getCode());
				bundle.putBoolean("goBack", false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Network, parse and close failures share this branch; the exception's message is
			// appended to the text.
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
