/*
 * Reports a change of equipment for a task to the server and tells a Handler how it went. The
 * constructor stores the task Guid and the guids string as given and percent-encodes the token
 * only when it contains '+'. run() calls ProxyService.FoundChangeEquip, parses the body as a
 * StringResult and posts one Message with what left at 0. The receiver tells outcomes apart by the
 * "goBack" flag, which is true only when the result equals StringResult.OK.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class FoundChangeEquipThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String taskGuid;
	private String guids;

	public FoundChangeEquipThread(String address, String token, String taskGuid, String guids,
			Handler handler) {
		this.address = address;
		this.token = token;
		this.taskGuid = taskGuid;
		this.guids = guids;
		this.handler = handler;
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.FoundChangeEquip(this.address, this.token, this.taskGuid, this.guids);
			//判断是否连接成功
			if (sr.getOk()) {
				
				// The StringResult is built from the open stream, so it must be created before
				// close() is called.
				StringResult p = new StringResult(sr.getStream());
				sr.getStream().close();
				//判断结果是否有数据包含的错误
				if (!p.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					// Any result other than StringResult.OK is itself the error text passed on.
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
			// Failures in the call, in parsing or in close() all end here with goBack false.
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
