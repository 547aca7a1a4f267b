/*
 * Loads the list of detection projects from the server and passes it to a Handler. run() calls
 * ProxyService.GetDetectProjects, parses the body as a FoundationProjectResult and closes the
 * stream. When the result is OK, the data goes under "FoundationProjectList" with what 1.
 * Otherwise what stays 0, with the text under "error".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.FoundationProjectResult;
import com.example.classes.PersonTaskResult;
import com.example.database.DataBase;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetDetectProjectsThread implements Runnable {
	private String token;
	private String address = "";
	private Handler handler;
	private DataBase db;

	public GetDetectProjectsThread(String address, String token,
			Handler handler, DataBase db) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.db = db;
		// A '+' in the token is percent-encoded so it is not read back as a space; other tokens
		// are kept as they are.
		if(this.token.indexOf("+")!=-1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			// 连接数据服务器
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.GetDetectProjects(this.address, this.token);
			// 判断是否连接成功
			if (sr.getOk()) {
				FoundationProjectResult p = new FoundationProjectResult(
						sr.getStream());
				sr.getStream().close();
				// 判断结果是否有数据包含的错误
				if (!p.getResult().equals(PersonTaskResult.OK)) {
					Bundle bundle = new Bundle();
					bundle.putString("error", p.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					// 连接服务器成功且包含数据
					Bundle bundle = new Bundle();
					bundle.putSerializable("FoundationProjectList", p.getData());
					msg.setData(bundle);
					// 1 is the only success code; every other path sends 0.
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				// Only the code is included; getMessage() is not appended.
				bundle.putString("error", "连接服务器失败！" + sr.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			// Exceptions from the call, from parsing or from close() are reported under "error"
			// with the exception's message.
			bundle.putString("error", "出现异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
