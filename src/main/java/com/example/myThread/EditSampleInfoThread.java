/*
 * Sends edited sample data for one material to the server on a background thread and reports back
 * through a Handler. The constructor logs data, percent-encodes a token that contains '+' and
 * gb2312-encodes data; MaterialID is sent as given. run() calls ProxyService.EditSampleInfo and
 * posts one Message, whose what is 2 on success and 0 otherwise, with the text under "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.mytools.StringUtils;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditSampleInfoThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String MaterialID;
	private String data;

	public EditSampleInfoThread(String address, String token,
			String MaterialID, String data, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.MaterialID = MaterialID;
		this.data = data;
		Log.i("EditSampleInfoThread->data", data);
		// token must not be null, because indexOf is called on it here.
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
		// If gb2312 is unavailable, the exception is only printed and data is sent unencoded.
		try {
			this.data = URLEncoder.encode(this.data, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
 
	@Override
	public void run() {
		// Every path in run() sends this same msg once, so the handler always gets a reply.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.EditSampleInfo(this.address, this.token,
					this.MaterialID, this.data);
			if (sr.getOk()) {
				// ProxyService has already read the body into the message; the outcome depends on
				// getMessage() alone.
				sr.getStream().close();
				if(StringUtils.isNullOrEmpty(sr.getMessage())){
					Bundle bundle = new Bundle();
					bundle.putString("result", "提交成功");
					msg.setData(bundle);
					msg.what=2;
					handler.sendMessage(msg);
				}else{
					
					Bundle bundle = new Bundle();
					bundle.putString("result", "提交失败：" + sr.getMessage());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				// Reached when the request itself fails; the text carries both the server's
				// message and its code.
				Bundle bundle = new Bundle();
				bundle.putString("result", "错误消息："+sr.getMessage()+",错误码："+sr.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
