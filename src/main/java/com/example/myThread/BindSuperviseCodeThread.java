/*
 * Runs on a worker thread to bind supervise codes and sample data to a material through
 * BindSuperviseCode, then reports to the handler. It sends what 0 on an OK reply and what 1
 * otherwise, with the reply's remark or an error text under "error" in both cases.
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
 * 把监管码（"c1|c2"）和样品数据绑定到样品（BindSuperviseCode）：成功 what 0，失败 what 1，原因在 "error"。
 */
public class BindSuperviseCodeThread implements Runnable {
	private String address;
	private String token;
	private String codes;
	private String materialId;
	private String sampleData;
	private Handler handler;

	public BindSuperviseCodeThread(String address, String token, String codes, String materialId,
			String sampleData, Handler handler) {
		this.address = address;
		this.token = token;
		this.codes = codes;
		this.materialId = materialId;
		this.sampleData = sampleData;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// Defaults to failure; only an OK result switches it to 0.
		msg.what = 1;
		String error;
		try {
			// The token is URL-encoded only when it holds a plus sign, which form encoding would
			// otherwise read as a space.
			if (token.indexOf("+") != -1) {
				token = URLEncoder.encode(token);
			}
			// The codes are encoded as UTF-8 and the sample data as gb2312, each argument with its
			// own charset.
			ServiceResult sr = new ProxyService().BindSuperviseCode(address, token, URLEncoder.encode(codes, "UTF-8"),
					materialId, URLEncoder.encode(sampleData, "gb2312"));
			if (sr.getOk()) {
				StringResult r = new StringResult(sr.getStream());
				sr.close();
				if (StringResult.OK.equals(r.getResult())) {
					msg.what = 0;
				}
				error = r.getRemark();
			} else {
				error = "连接服务器失败！" + sr.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = "出现异常！" + e.getMessage();
		}
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
