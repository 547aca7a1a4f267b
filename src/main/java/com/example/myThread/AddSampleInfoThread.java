/*
 * Submits one sample-information form to the server on a background thread and reports the outcome
 * to a Handler. The constructor prepares the values: it percent-encodes the token when it contains
 * '+' and gb2312-encodes data and formId. run() sends them through ProxyService.AddSampleInfo and
 * posts exactly one Message. what becomes 2 only when the call succeeds and its message is empty;
 * every other case, exceptions included, keeps what at 0, with the text under "result".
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

public class AddSampleInfoThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private String projectId;
	private String formId;
	private String version;
	private String data;

	public AddSampleInfoThread(String address, String token, String projectId,
			String formId, String version, String data, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.projectId = projectId;
		this.formId = formId;
		this.version = version;
		this.data = data;
		Log.i("AddSampleInfoThread->data", data);

		// URLEncoder.encode without a charset uses the platform default encoding; in a
		// form-encoded query a raw '+' is read back as a space.
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
		// Only data and formId are encoded as gb2312. If that charset is missing, both keep their
		// raw values.
		try {
			this.data = URLEncoder.encode(this.data, "gb2312");
			this.formId = URLEncoder.encode(this.formId, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// what starts at 0 and only the success branch raises it to 2, so the handler can treat 0
		// as any kind of failure.
		Message msg = handler.obtainMessage();
		msg.what =0;
		try {
			ProxyService ps = new ProxyService();
			// formId is passed for both of these parameters.
			ServiceResult sr = ps.AddSampleInfo(this.address, this.token,
					this.projectId, this.formId, this.formId, this.version,
					this.data);
			if (sr.getOk()) {
				// ProxyService has already read the body into the message, so success depends only
				// on whether getMessage() is empty.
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
				// The request itself did not succeed; the text joins the server's message and its
				// code.
				Bundle bundle = new Bundle();
				bundle.putString("result", "错误消息："+sr.getMessage()+",错误码："+sr.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Exceptions from the call or from closing the stream end here, so the handler still
			// receives its one message.
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
