/*
 * Asks the server for the available detection methods and passes the answer to a Handler. run()
 * calls ProxyService.GetDetectMethods, parses the body as a StringResult and closes the stream. On
 * success the string data goes under "result" with what 2. Failures keep what at 0 and put their
 * text under "error", so the receiver must read the key that matches what.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetDetectMethodsThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;

	public GetDetectMethodsThread(String address, String token, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		// Only a token containing '+' is encoded; others are passed unchanged.
		if(this.token.indexOf("+")!=-1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.GetDetectMethods(this.address, this.token);
			if (sr.getOk()) {
				StringResult p = new StringResult(sr.getStream());
				sr.getStream().close();
				//判断结果是否有数据包含的错误
				if (!p.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					// Errors use the "error" key here, whereas the submit threads put errors under
					// "result".
					bundle.putString("error", p.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					//连接服务器成功且包含数据
					Bundle bundle = new Bundle();
					// The data string reaches the receiver as parsed, under "result".
					bundle.putString("result", p.getData());
					msg.what = 2;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("error", "错误消息："+sr.getMessage()+",错误码："+sr.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error", "连接服务器异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
