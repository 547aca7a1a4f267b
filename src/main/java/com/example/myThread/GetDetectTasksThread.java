/*
 * Runs one detect-task request off the UI thread and reports the outcome to the given Handler as a
 * Message. The constructor stores the request fields and encodes the token. run calls
 * ProxyService, parses the returned stream into a FoundTaskResult, and posts either the task list
 * (what 3) or an "error" string (what 0).
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.FoundTaskResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetDetectTasksThread implements Runnable{

	private String address = "";
	private String token, zdh, method, dataGuid, state;
	public static final String FOUNDTASKLISTKEY = "FoundTaskList";
	public static final String FOUNDATIONPROJECTGUID = "FoundationProjectGuid";
	private Handler handler;
	
	public GetDetectTasksThread(String address, String token, String dataGuid,String zdh,String method,String state,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.dataGuid = dataGuid;
		this.zdh = zdh;
		this.method = method;
		this.state = state;
		this.handler = handler;
		// Only a token containing '+' is encoded, and then all of it is, so "ab+c=" becomes
		// "ab%2Bc%3D"; a raw plus in a URL query would be read as a space.
		if(this.token.indexOf("+")!=-1){
			this.token = URLEncoder.encode(this.token);
		}
	}
	
	
	@Override
	public void run() {
		
		Message msg = handler.obtainMessage();
		// what stays 0 on every failure branch; only the success branch overwrites it with 3.
		msg.what = 0;
			
		
		try {
			
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetDetectTasks(address, token, dataGuid, zdh,method,state);
			if(r.getOk()){
				FoundTaskResult data = new FoundTaskResult(r.getStream());
				r.getStream().close();
				// A parsed reply whose result code is not FoundTaskResult.OK is passed on with
				// that code itself as the error text.
				if(!data.getResult().equals(FoundTaskResult.OK)){
					Bundle bundle = new Bundle();
					bundle.putString("error", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable(FOUNDTASKLISTKEY, data.getData());
					bundle.putString(FOUNDATIONPROJECTGUID, dataGuid);
					msg.setData(bundle);
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("error", "连接服务器失败！"+ r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error", "出现异常！"+ e.getMessage());
			msg.setData(bundle);
			
			handler.sendMessage(msg);
		}
	}
	

}
