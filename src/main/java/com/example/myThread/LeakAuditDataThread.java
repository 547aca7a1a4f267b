/*
 * Sends an audit decision, a conclusion and an opinion, for one leak record to the server and
 * posts the outcome to the Handler. An OK reply sends what 1 with the returned data under "result"
 * and goBack set to true. A different result code, a failed connection or an exception sends what
 * 0 with a message under "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakAuditDataThread implements Runnable{
	
	private String address = "";
	private String guid = "";
	private String conclusion = "";
	private String opinion = "";
	private String token;
	private Handler handler;
	
	public LeakAuditDataThread(String address, String token, String guid,String conclusion,String opinion,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.guid = guid;
		this.conclusion = conclusion;
		this.opinion = opinion;
		this.handler = handler;
		// Only a '+' in the token triggers encoding of the whole token, e.g. "a+b=" becomes
		// "a%2Bb%3D".
		if(this.token.indexOf("+")!=-1){
			this.token = URLEncoder.encode(this.token);
		}
	}
	
	
	@Override
	public void run() {
		
		Message msg = handler.obtainMessage();
		msg.what = 0;
			
		
		try {
			
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.AuditLeakData(address, token, guid,conclusion,opinion);
			if(r.getOk()){
				StringResult data = new StringResult(r.getStream());
				
				if(!data.getResult().equals("OK")){
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", data.getData());
					// goBack is set only on success; Bundle.getBoolean returns false for a missing
					// key, so failures read as false.
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！"+ r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！"+ e.getMessage());
			msg.setData(bundle);	
			
			handler.sendMessage(msg);
		}
	}
}
