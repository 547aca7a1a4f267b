/*
 * Reports that work on a task has stopped, with a reason and a detail, and passes the server's
 * answer to a Handler. Apart from percent-encoding a token that contains '+', the constructor only
 * stores its arguments. run() calls ProxyService.FoundStopData, reads the reply as a StringResult,
 * closes the stream and posts one Message with what 0 on every path. "goBack" set to true marks
 * success, which happens only when the result equals StringResult.OK.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class FoundStopDataThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String taskGuid;
	private String reason;
	private String detail;

	/**
	 * reason and detail are encoded by ProxyService; here only a token containing '+' is
	 * percent-encoded.
	 */
	public FoundStopDataThread(String address, String token, String guid,
			String reason, String detail, Handler handler) {
		this.address = address;
		this.token = token;
		this.taskGuid = guid;
		this.reason = reason;
		this.detail = detail;
		this.handler = handler;
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		// obtainMessage binds the message to this handler, so sendMessage delivers it to that
		// handler; it is sent once per run.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.FoundStopData(this.address, this.token,
					this.taskGuid, this.reason, this.detail);
			//判断是否连接成功
			if (sr.getOk()) {
				
				// Takes the still-open stream, which is why it comes before close().
				StringResult p = new StringResult(sr.getStream());
				sr.getStream().close();
				
				//判断结果是否有数据包含的错误
				if (!p.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					// A non-OK result is forwarded unchanged as the "result" text, with goBack
					// false.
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
			e.printStackTrace();
			// Any exception still produces one reply with goBack false and the exception's message
			// appended.
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
