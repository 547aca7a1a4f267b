/*
 * Fetches the build information of one project and hands it to a Handler. The constructor
 * percent-encodes a token that contains '+'. run() calls ProxyService.GetBuildInfo, parses the
 * body as a BuildInfoResult and closes the stream. On success the parsed data goes into the Bundle
 * under BUILDINFOLIST and what becomes 10; every failure leaves what at 20 with a text under
 * "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.BuildInfoResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetBuildInfoThread implements Runnable {
	/**
	 * The Bundle key under which the receiving code finds the build-info data.
	 */
	public static final String BUILDINFOLIST = "BuildInfoList";
	private String token;
	private String address = "";
	private Handler handler;
	private String projectGuid;

	public GetBuildInfoThread(String address, String token, String projectGuid,
			Handler handler) {
		this.token = token;
		this.address = address;
		this.projectGuid = projectGuid;
		this.handler = handler;
		if(this.token.indexOf("+")!=-1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// 20 marks failure; only the OK branch switches it to 10, so receivers must test for 10.
		msg.what = 20;
		try {
			ProxyService ps = new ProxyService();
			ServiceResult sr = ps.GetBuildInfo(this.address, this.token, this.projectGuid);
			if (sr.getOk()) {
				BuildInfoResult p = new BuildInfoResult(sr.getStream());
				sr.getStream().close();
				//判断结果是否有数据包含的错误
				if (!p.getResult().equals(BuildInfoResult.OK)) {
					Bundle bundle = new Bundle();
					bundle.putString("result", p.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					//连接服务器成功且包含数据
					Bundle bundle = new Bundle();
					// The parsed data object is stored as a Serializable under BUILDINFOLIST.
					bundle.putSerializable(BUILDINFOLIST, p.getData());
					msg.setData(bundle);
					msg.what = 10;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				// Unlike the submit threads, this text carries only the code and not getMessage().
				bundle.putString("result", "连接服务器失败！" + sr.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
